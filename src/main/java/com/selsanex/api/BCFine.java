/*
 * A bibliographic record extended with an amount, a message and the message's date for one fine
 * entry.
 */
package com.selsanex.api;

import java.util.Date;

public class BCFine extends Bib {

    private Date messageDate;
    /**
     * Kept as a double; no currency or rounding is applied here.
     */
    private double amount;
    private String message;

    public Date getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(Date messageDate) {
        this.messageDate = messageDate;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
