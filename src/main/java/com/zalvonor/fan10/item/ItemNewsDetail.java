/*
 * Adapter item that wraps a view built elsewhere: getView returns that same view every time,
 * ignoring convertView and context. getData returns null and setData does nothing.
 */
package com.zalvonor.fan10.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.utilities.adapter.Item;

public class ItemNewsDetail implements Item {
    private View view;

    public ItemNewsDetail(View viewNews){
        view = viewNews;
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void setData(Object data) {

    }

    @SuppressLint({"SimpleDateFormat", "NewApi"})
    @Override
    public View getView(View convertView, Context context) {
        return view;

    }
}
