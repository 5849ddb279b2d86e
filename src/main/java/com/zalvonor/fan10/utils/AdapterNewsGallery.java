/*
 * Adapts a list of news categories to one text row each, reusing convertView when given. The
 * caller's list is kept by reference, so changes to it need notifyDataSetChanged before the strip
 * shows them.
 */
package com.zalvonor.fan10.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.entities.NewsCategory;

import java.util.List;

/**
 * Category strip of the news feed: the name with an underline that the fragment shows on the
 * selected category.
 */
public class AdapterNewsGallery extends BaseAdapter {

    private List<NewsCategory> categories;
    private LayoutInflater inflater;

    public AdapterNewsGallery(Context context, List<NewsCategory> categories) {
        this.categories = categories;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay with a category when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null)
            v = inflater.inflate(R.layout.item_news_gallery, parent, false);

        // No holder is cached, so the lookup runs on every call, including for recycled views.
        TextView tvCategory = (TextView) v.findViewById(R.id.tvCategory);
        tvCategory.setText(categories.get(position).getName());
        return v;
    }
}
