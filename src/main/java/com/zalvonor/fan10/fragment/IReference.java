/*
 * Callback contract for showing a placeholder, given a result code and a text length, and for
 * hiding it again.
 */
package com.zalvonor.fan10.fragment;

public interface IReference {
    public void showPlaceHolder(int resultCode, int lengthTexto);

    public void hiddenPlaceHolder();
}
