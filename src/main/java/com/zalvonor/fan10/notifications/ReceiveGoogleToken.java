package com.zalvonor.fan10.notifications;

/**
 * Interface para retornar el avance
 * de la instancia que recibe el token de google
 *
 */
public interface ReceiveGoogleToken {
    /**
     * Called once registration resolves, whether through a new token, an error or unregistration.
     */
    public void onReceiveToken();
}
