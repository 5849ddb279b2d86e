/*
 * Supplies an ad row to the list adapter. getView reuses a passed-in view whose tag is a
 * ViewHolder and otherwise inflates item_ads_feed, while setData keeps only News values for
 * getData to return.
 */
package com.zalvonor.fan10.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.entities.News;
import com.utilities.adapter.Item;

public class ItemAds implements Item {
	private News mNew;
	static class ViewHolder {

	}

	private Context mContext;

	public ItemAds(Context context) {
		mContext = context;

	}

	@Override
	public Object getData() {
		return mNew;
	}

	@Override
	public void setData(Object data) {
		// Non-News data is ignored, so the previous News, or null, stays in place.
		if (data instanceof News)
			mNew = (News) data;
	}

	@Override
	public View getView(View convertView, Context context) {
		ViewHolder holder;

		// Recovering cells
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);

				convertView = inflater.inflate(R.layout.item_ads_feed, null);
				holder = new ViewHolder();
		}

		return convertView;
	}

}
