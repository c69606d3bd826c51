/*
 * Lists due-state values for items: overdue, coming due, or out.
 */
package com.selsanex.api;

public enum ItemStatus {
    OVERDUE,
    COMING_DUE,
    OUT
}
