/*
 * Draws a roster row for the generic adapter: setData keeps only Player objects, and getView
 * reuses a convertView tagged with this ViewHolder or inflates item_roster, then writes the
 * player's name and position.
 */
package com.zalvonor.fan10.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.entities.Player;
import com.utilities.adapter.Item;

/**
 * Team roster row: player name and position.
 */
public class ItemRouster implements Item {

	private Player player;

	@Override
	public Object getData() {
		return player;
	}

	@Override
	public void setData(Object data) {
		if (data instanceof Player) {
			player = (Player) data;
		}
	}

	@Override
	public View getView(View convertView, Context context) {
		ViewHolder holder;
		View view;
		// The tag check keeps rows built by other Item types from being reused here.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.item_roster, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) view.findViewById(R.id.tv_name_roster);
			holder.tvPosition = (TextView) view.findViewById(R.id.tv_position_roster);
			view.setTag(holder);
		}

		// If no player was set, a reused row keeps whatever it showed before.
		if (player != null) {
			holder.tvName.setText(player.getName());
			holder.tvPosition.setText(player.getPosition());
		}
		return view;
	}

	private static class ViewHolder {
		private TextView tvName;
		private TextView tvPosition;
	}
}
