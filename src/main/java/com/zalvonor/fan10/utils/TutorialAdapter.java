/*
 * Supplies a fixed sequence of six drawable images, each shown as one full page, centred and
 * scaled to fit. The items are the drawable ids themselves, and the item ids are the positions.
 */
package com.zalvonor.fan10.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalvonor.fan10.R;

/**
 * Tutorial pages for the ViewFlow: one image each.
 */
public class TutorialAdapter extends BaseAdapter {

    private int[] pages = { R.drawable.image0, R.drawable.image1, R.drawable.image2,
            R.drawable.image3, R.drawable.image4, R.drawable.image5 };
    private Context context;

    public TutorialAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public Object getItem(int position) {
        return pages[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled page is reused as an ImageView, so only a new one needs its scale type set;
        // every page, new or reused, gets its image set again below.
        ImageView iv = (ImageView) convertView;
        if (iv == null) {
            iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        iv.setImageResource(pages[position]);
        return iv;
    }
}
