/*
 * Extends the bibliographic record with one hold's state: status, queue position, hold id, pickup
 * branch and the dates that bound it.
 */
package com.selsanex.api;

import java.util.Date;

public class BCHold extends Bib {

    private HoldStatus status;
    /**
     * Reads 0 until setHoldPosition runs.
     */
    private int holdPosition;
    private String holdId;
    private String pickupBranch;
    /**
     * Each date field stays null until its setter runs; nothing here checks their order.
     */
    private Date expiryDate;
    private Date placedDate;
    private Date suspendedDate;
    private Date pickupByDate;

    public HoldStatus getStatus() {
        return status;
    }

    public void setStatus(HoldStatus status) {
        this.status = status;
    }

    public int getHoldPosition() {
        return holdPosition;
    }

    public void setHoldPosition(int holdPosition) {
        this.holdPosition = holdPosition;
    }

    public String getPickupBranch() {
        return pickupBranch;
    }

    public void setPickupBranch(String pickupBranch) {
        this.pickupBranch = pickupBranch;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public Date getPlacedDate() {
        return placedDate;
    }

    public void setPlacedDate(Date placedDate) {
        this.placedDate = placedDate;
    }

    /**
     * Overrides the hold-id accessors inherited from Bib and keeps the id in this class's own
     * field without calling the parent's versions.
     */
    @Override
    public String getHoldId() {
        return holdId;
    }

    @Override
    public void setHoldId(String holdId) {
        this.holdId = holdId;
    }

    public Date getSuspendedDate() {
        return suspendedDate;
    }

    public void setSuspendedDate(Date suspendedDate) {
        this.suspendedDate = suspendedDate;
    }

    public Date getPickupByDate() {
        return pickupByDate;
    }

    public void setPickupByDate(Date pickupByDate) {
        this.pickupByDate = pickupByDate;
    }
}
