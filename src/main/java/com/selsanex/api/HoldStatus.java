/*
 * Lists the states a hold can be in, as BCHold's status.
 */
package com.selsanex.api;

public enum HoldStatus {
    READY_FOR_PICKUP,
    NOT_YET_AVAILABLE,
    SUSPENDED,
    READY_SOON,
    IN_TRANSIT
}
