/*
 * Extends the bibliographic record with the data of one checked-out copy: copy id, barcode, due
 * date, renewal count, status and a read-now link. It only stores these values; callers set them
 * and read them back.
 */
package com.selsanex.api;

import java.util.Date;

public class BCCheckedOutItem extends Bib {

    private String itemId;
    private Date dueDate;
    /**
     * A plain count as set by the caller; it reads 0 when never set.
     */
    private int timesRenewed;
    private ItemStatus status;
    private String barcode;
    private String readNowUrl;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public int getTimesRenewed() {
        return timesRenewed;
    }

    public void setTimesRenewed(int timesRenewed) {
        this.timesRenewed = timesRenewed;
    }

    public ItemStatus getStatus() {
        return status;
    }

    public void setStatus(ItemStatus status) {
        this.status = status;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getReadNowUrl() {
        return readNowUrl;
    }

    public void setReadNowUrl(String readNowUrl) {
        this.readNowUrl = readNowUrl;
    }
}
