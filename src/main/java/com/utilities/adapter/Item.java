package com.utilities.adapter;

import android.content.Context;
import android.view.View;

/**
 * One row of an AdapterGeneric: holds its data object and builds or recycles its view.
 */
public interface Item {

    Object getData();

    void setData(Object data);

    View getView(View convertView, Context context);
}
