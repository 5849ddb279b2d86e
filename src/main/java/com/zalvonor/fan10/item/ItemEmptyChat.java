/*
 * A placeholder row with no data: every getView call inflates view_empty_chat afresh and ignores
 * convertView, getData always returns null, and setData discards its argument.
 */
package com.zalvonor.fan10.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zalvonor.fan10.R;
import com.utilities.adapter.Item;

public class ItemEmptyChat implements Item {
	@Override
	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	public View getView(View convertView, Context context) {
		return (LayoutInflater.from(context).inflate(
				R.layout.view_empty_chat, null));
	}

	@Override
	public Object getData() {
		return null;
	}

	@Override
	public void setData(Object data) {

	}
}
