/*
 * Feeds an AdapterView from a list of Item rows. The count comes from the list, and the data
 * object and the view for each position come from the Item at that position, so each row builds
 * and recycles its own layout.
 */
package com.utilities.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over Item rows. The list given is kept, so changes to it show after
 * notifyDataSetChanged().
 */
public class AdapterGeneric extends BaseAdapter {

    private Context context;
    private List<Item> itemsList;

    public AdapterGeneric(Context context, List<Item> itemsList) {
        this.context = context;
        this.itemsList = itemsList;
    }

    /**
     * Only the reference is swapped and the view is not notified, so call notifyDataSetChanged()
     * afterwards to redraw.
     */
    public void setItemsList(List<Item> itemsList) {
        this.itemsList = itemsList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before any data exists.
        return itemsList == null ? 0 : itemsList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemsList.get(position).getData();
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position: inserting a row at 0 gives every later row a new id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return itemsList.get(position).getView(convertView, context);
    }
}
