package com.utilities.listener;

import android.view.View;

/**
 * Click on a view inside a list row; the row passes its data object.
 */
public interface OnItemClickListener {

    void onClick(View view, Object data);
}
