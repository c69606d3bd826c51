/*
 * A bibliographic record with its creation date and a private flag.
 */
package com.selsanex.api;

import java.util.Date;

public class BCShelfItem extends Bib {

    private Date createdDate;
    /**
     * False until setPrivate is called.
     */
    private boolean isPrivate;

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }
}
