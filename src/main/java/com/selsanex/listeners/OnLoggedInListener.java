package com.selsanex.listeners;

/**
 * Callback interface for responding to log in requests.
 */
public interface OnLoggedInListener {

    /**
     * Callback method to respond to log in requests.
     */
    void onLoggedIn();
}
