/*
 * Declares one callback, enableBanner, for implementers to run when invoked.
 */
package com.zalvonor.fan10.utils;

public interface BannerListener {
    public void enableBanner();
}
