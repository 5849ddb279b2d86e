/*
 * Renders one side-menu row: an icon chosen from the row's MenuFragment.Options value, plus its
 * name, both taken from an OptionData set through setData. getView reuses a recycled view whose
 * tag is this class's ViewHolder and otherwise inflates item_option_menu. loadIcon then sets the
 * icon and separator. OptionData is a plain holder with copy support.
 */
package com.zalvonor.fan10.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.entities.Competition;
import com.zalvonor.fan10.fragment.MenuFragment;
import com.utilities.adapter.Item;

public class ItemMenu implements Item {
	/**
	 * Stays null until setData receives an OptionData.
	 */
	private OptionData optionData = null;
	private Competition competition;

	public ItemMenu() {

	}
	
	/**
	 * Copies only the optionData reference, so the copy shares the same OptionData object and
	 * starts with competition null.
	 */
	public ItemMenu(ItemMenu itemMenu) {
		this.optionData = itemMenu.optionData;
	}

	public ItemMenu copy() {
		return new ItemMenu(this);
	}


	public Competition getCompetition() {
		return competition;
	}

	public void setCompetition(Competition competition) {
		this.competition = competition;
	}

	@Override
	public Object getData() {
		return optionData;
	}
	
	@Override
	public void setData(Object data) {
		// Anything that is not an OptionData, including null, is ignored and the current data
		// stays.
		if (data instanceof OptionData) {
			this.optionData = (OptionData) data;
		}
	}

	@Override
	public View getView(View convertView, Context context) {
		final ViewHolder viewHolder;
		View mView;
		if (convertView != null
				&& convertView.getTag() instanceof ViewHolder) {
			mView = convertView;
			viewHolder = (ViewHolder) mView.getTag();
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			mView = inflater.inflate(R.layout.item_option_menu, null);
			viewHolder = new ViewHolder();
			viewHolder.tvSectionName = (TextView) mView.findViewById(R.id.option_title);
			viewHolder.ivIcon = (ImageView) mView.findViewById(R.id.option_icon);
			viewHolder.Separator = mView.findViewById(R.id.v_separator);
			
			mView.setTag(viewHolder);
		}
		// A recycled row bound while optionData is null keeps its previous text and icon.
		if (optionData != null) {
			loadIcon(optionData, viewHolder);
			String name= optionData.name;
			viewHolder.tvSectionName.setText(optionData.name);
		}

		return mView;
	}

	private void loadIcon(OptionData data, ViewHolder viewHolder) {
		MenuFragment.Options options = data.getOption();
		// The separator is hidden first so a reused row does not keep one from a SETTINGS row;
		// only SETTINGS shows it.
		viewHolder.Separator.setVisibility(View.GONE);
		// GOLD_CUP and LIGA share one icon, and an option not listed here keeps the previous icon.
		switch (options) {
		case MATCHES:
			viewHolder.ivIcon.setImageResource(R.drawable.menu_matches);
			break;
		case TEAMS:
			viewHolder.ivIcon.setImageResource(R.drawable.menu_my_teams);
			break;
		case GROUPS:
			viewHolder.ivIcon.setImageResource(R.drawable.ic_mygroups);
			break;
		case NEWS:
			viewHolder.ivIcon.setImageResource(R.drawable.menu_news);
			break;
		case STANDINGS:
			viewHolder.ivIcon.setImageResource(R.drawable.ic_standing);
			break;
		case RESULTS:
			viewHolder.ivIcon.setImageResource(R.drawable.ic_results);
			break;
		case SETTINGS:
			viewHolder.Separator.setVisibility(View.VISIBLE);
			viewHolder.ivIcon.setImageResource(R.drawable.menu_settings);
			break;
		case CONTACT:
			viewHolder.ivIcon.setImageResource(R.drawable.icon_mygroups);
			break;
		case GOLD_CUP:
			viewHolder.ivIcon.setImageResource(R.drawable.menu_cup_gold);
			break;
		case AMERICA_CUP:
			viewHolder.ivIcon.setImageResource(R.drawable.menu_cup_american);
			break;
		case WORLD_CUP:
			viewHolder.ivIcon.setImageResource(R.drawable.ic_world_cup);
			break;
		case INVITE:
			viewHolder.ivIcon.setImageResource(R.drawable.menu_invite);
			break;
		case LEAGUES:
			viewHolder.ivIcon.setImageResource(R.drawable.menu_league);
			break;

		case LOG_OUT:
			viewHolder.ivIcon.setImageResource(R.drawable.menu_logout);
			break;
		case LIGA:
			viewHolder.ivIcon.setImageResource(R.drawable.menu_cup_gold);
			break;
		}
	}

	public static class OptionData {
		/**
		 * Defaults to an empty name and MATCHES, so an OptionData left unset renders as the
		 * matches entry.
		 */
		private String name = new String();
		private MenuFragment.Options option = MenuFragment.Options.MATCHES;
		private boolean lastItem = false;
		private boolean firstItem = false;

		public OptionData(){

		}

		/**
		 * Copies all four fields into a new holder.
		 */
		public OptionData(OptionData optionData) {
			this.name = optionData.name;
			this.option = optionData.option;
			this.lastItem = optionData.lastItem;
			this.firstItem = optionData.firstItem;
		}

		public OptionData copy() {
			return new OptionData(this);
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public MenuFragment.Options getOption() {
			return option;
		}

		public void setOption(MenuFragment.Options option) {
			this.option = option;
		}

		/**
		 * isLast and isLastItem read the same lastItem field, and both setters write it.
		 */
		public boolean isLast() {
			return lastItem;
		}
		
		public void setLast(boolean isLast) {
			this.lastItem = isLast;
		}

		public boolean isLastItem() {
			return lastItem;
		}

		public void setLastItem(boolean lastItem) {
			this.lastItem = lastItem;
		}
		
	}

	private static class ViewHolder {
		private TextView tvSectionName;
		private ImageView ivIcon;
		private View Separator;
	}
}
