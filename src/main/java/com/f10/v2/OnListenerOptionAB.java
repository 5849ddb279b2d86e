/*
 * Callback for a tap on an action-bar option, passing the option's id and the tapped view.
 */
package com.f10.v2;

import android.view.View;

public interface OnListenerOptionAB {
	public void onclickOption(int idOption, View v);
}
