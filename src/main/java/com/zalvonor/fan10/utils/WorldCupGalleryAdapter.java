/*
 * Adapter for a row of stage names that marks the stage equal to the given current stage by
 * showing its selector view. The current stage is fixed when the adapter is built and has no
 * setter, so moving the mark needs a new adapter.
 */
package com.zalvonor.fan10.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvonor.fan10.R;

import java.util.List;

/**
 * World Cup stage strip; the current stage starts with its selection mark (v_selector) shown.
 */
public class WorldCupGalleryAdapter extends BaseAdapter {

    private List<String> stages;
    private String currentStage;
    private LayoutInflater inflater;

    public WorldCupGalleryAdapter(Context context, List<String> stages, String currentStage) {
        this.stages = stages;
        this.currentStage = currentStage;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return stages.size();
    }

    @Override
    public Object getItem(int position) {
        return stages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Recycled rows are reused as they come, which is why the selector visibility is set again
        // every time below.
        if (v == null)
            v = inflater.inflate(R.layout.item_world_cup_gallery, parent, false);

        String stage = stages.get(position);
        TextView tvStage = (TextView) v.findViewById(R.id.tvStage);
        tvStage.setText(stage);
        TextView vSelector = (TextView) v.findViewById(R.id.v_selector);
        // INVISIBLE rather than GONE keeps the selector's space, so marked and unmarked rows have
        // the same height; a null current stage simply marks no row.
        vSelector.setVisibility(stage.equals(currentStage) ? View.VISIBLE : View.INVISIBLE);
        return v;
    }
}
