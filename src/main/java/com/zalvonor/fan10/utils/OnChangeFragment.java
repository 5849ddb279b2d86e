/*
 * Callback through which an implementer is handed a Fragment to switch to.
 */
package com.zalvonor.fan10.utils;

import android.support.v4.app.Fragment;

public interface OnChangeFragment {
	void cambiaFrament(Fragment fragment);
}
