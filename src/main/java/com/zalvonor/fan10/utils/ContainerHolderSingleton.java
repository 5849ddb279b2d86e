package com.zalvonor.fan10.utils;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Keeps the last Tag Manager container holder loaded.
 */
public class ContainerHolderSingleton {

    private static ContainerHolder containerHolder;

    private ContainerHolderSingleton() {
    }

    public static void setContainerHolder(ContainerHolder holder) {
        containerHolder = holder;
    }
}
