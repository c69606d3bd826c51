/*
 * Pairs the session id of a login with the patron's barcode and user record. The values are only
 * stored and read back.
 */
package com.selsanex.api;

public class BCLogin extends BCObject {

    private String sessionId;
    private String barcode;
    /**
     * Null until setUser is called.
     */
    private BCUser user;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public BCUser getUser() {
        return user;
    }

    public void setUser(BCUser user) {
        this.user = user;
    }
}
