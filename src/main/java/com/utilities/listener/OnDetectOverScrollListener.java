/*
 * Callbacks for a scroll pushed past the top or bottom edge.
 */
package com.utilities.listener;

public interface OnDetectOverScrollListener {

    void onOverTopScrolling();

    void onOverBottomScrolling();
}
