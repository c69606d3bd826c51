/*
 * One filter value with a count and an applied flag, each set through its own setter.
 */
package com.selsanex.api;

public class BCFilter {

    private String value;
    /**
     * Reads 0 until setCount is called.
     */
    private int count;
    private boolean applied;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }
}
