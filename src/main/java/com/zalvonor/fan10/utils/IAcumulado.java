/*
 * Callback through which an implementer receives an accumulated integer value.
 */
package com.zalvonor.fan10.utils;

public interface IAcumulado {
	public void setAcumulado(int acumulado);
}
