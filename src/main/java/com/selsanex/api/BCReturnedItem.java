/*
 * A bibliographic record plus the date it was returned, null until setReturnedDate runs.
 */
package com.selsanex.api;

import java.util.Date;

public class BCReturnedItem extends Bib {

    private Date returnedDate;

    public BCReturnedItem(){

    }

    public Date getReturnedDate() {
        return returnedDate;
    }

    public void setReturnedDate(Date returnedDate) {
        this.returnedDate = returnedDate;
    }
}
