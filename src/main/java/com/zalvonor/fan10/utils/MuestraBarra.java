/*
 * Callback that asks an implementer to show or hide a bar; being Serializable, it can be stored as
 * a serializable extra.
 */
package com.zalvonor.fan10.utils;

import java.io.Serializable;

public interface MuestraBarra extends Serializable{
	public void muestra(boolean isShow);
}
