package com.selsanex.api;

public class BCContentAdvisory extends BCObject {

    private String value;

    public void setValue(String value) {
        this.value = value;
    }

    /** @return the advisory type's text, or the value itself when it names no AdvisoryType */
    public String getFormattedValue() {
        // valueOf throws NullPointerException on a null value and IllegalArgumentException on a
        // name AdvisoryType lacks; both give back the raw value, null included.
        try {
            return AdvisoryType.valueOf(value).toString();
        } catch (IllegalArgumentException | NullPointerException e) {
            return value;
        }
    }
}
