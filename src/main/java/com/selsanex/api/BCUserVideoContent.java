/*
 * Carries one user video's URL through a plain getter and setter.
 */
package com.selsanex.api;

public class BCUserVideoContent extends BCObject {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
