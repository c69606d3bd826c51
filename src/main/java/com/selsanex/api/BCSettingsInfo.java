/*
 * Holds the two analytics tokens from server settings. Both start as empty strings, so getters
 * return empty rather than null until a setter stores another value.
 */
package com.selsanex.api;

public class BCSettingsInfo extends BCObject {

    private String googleAnalyticsToken = "";
    private String flurryAnalyticsToken = "";

    public String getGoogleAnalyticsToken() {
        return googleAnalyticsToken;
    }

    public void setGoogleAnalyticsToken(String googleAnalyticsToken) {
        this.googleAnalyticsToken = googleAnalyticsToken;
    }

    public String getFlurryAnalyticsToken() {
        return flurryAnalyticsToken;
    }

    public void setFlurryAnalyticsToken(String flurryAnalyticsToken) {
        this.flurryAnalyticsToken = flurryAnalyticsToken;
    }
}
