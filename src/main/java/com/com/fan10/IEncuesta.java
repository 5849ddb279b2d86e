/*
 * Event-listener contract whose implementers expose one refresh callback.
 */
package com.com.fan10;

import java.util.EventListener;

public interface IEncuesta extends EventListener {
	public void refresh();
}
