/*
 * Callbacks reporting whether a watched view scrolls up or down.
 */
package com.utilities.listener;

public interface OnDetectScrollListener {

    void onUpScrolling();

    void onDownScrolling();
}
