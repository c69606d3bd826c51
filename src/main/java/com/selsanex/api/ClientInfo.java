/*
 * Holds client startup information: the server's current time as a long, a force-upgrade flag and
 * a startup message. Until set, these read 0, false and null.
 */
package com.selsanex.api;

public class ClientInfo {

    private long currentServerTime;
    private boolean forceUpgrade;
    private String startUpMessage;

    public long getCurrentServerTime() {
        return currentServerTime;
    }

    public void setCurrentServerTime(long currentServerTime) {
        this.currentServerTime = currentServerTime;
    }

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    public void setForceUpgrade(boolean forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    public String getStartUpMessage() {
        return startUpMessage;
    }

    public void setStartUpMessage(String startUpMessage) {
        this.startUpMessage = startUpMessage;
    }
}
