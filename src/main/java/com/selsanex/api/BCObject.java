/*
 * Base for API objects, holding the shared bcId string identifier.
 */
package com.selsanex.api;

public abstract class BCObject {

    private String bcId;

    public void setBcId(String bcId) {
        this.bcId = bcId;
    }

    public String getBcId(){
        return bcId;
    }
}
