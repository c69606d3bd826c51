/*
 * One user as known to the service, carrying only a display name.
 */
package com.selsanex.api;

public class BCUser extends BCObject {

    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
