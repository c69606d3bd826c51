/*
 * Carries a server error as its raw message plus a Type derived from it, and yields text for
 * display. setMessage maps the message to a Type, and getFormattedMessage prefers that Type's
 * localized string, falling back to the raw message.
 */
package com.selsanex.api;

import com.selsanex.R;
import com.selsanex.manager.ApplicationManager;

public class BCException extends BCObject {

    public enum Type {
        INVALID_USERNAME_OR_PASSWORD(R.string.invalid_username_pin_message),
        INVALID_SUSPEND_DATE(R.string.invalid_suspend_date),
        INVALID_FORGOT_PASSWORD(R.string.invalid_forgot_password),
        TASK_TIMEOUT(R.string.task_timeout_message),
        HOLDS_NOT_ALLOWED(R.string.hold_not_allowed),
        ACCOUNT_EXPIRED(R.string.account_expired),
        HOLD_ALREADY_EXISTS(R.string.hold_already_exists),
        INVALID_FORGOT_PIN(R.string.invalid_forgot_pin),
        ILS_NOT_AVAILABLE(R.string.no_internet_server),
        HOLD_IS_READY_FOR_PICKUP(R.string.hold_is_ready_for_pickup),
        iiiItemLevelHold(R.string.hold_not_allowed),
        HOLD_IS_ITEM_LEVEL(R.string.hold_is_item_level),
        TASK_ERROR(R.string.no_internet_server),
        EMAIL_REQUIRED_FOR_PIN_RESET(R.string.email_required),
        EMAIL_REQUIRED_FOR_PASSWORD_RESET(R.string.email_required),
        ILS_BIB_DELETED(R.string.hold_not_allowed),
        LOGGED_IN_BY_ANOTHER_SESSION(R.string.logged_in_elsewhere),
        SESSION_TIMED_OUT(R.string.session_expired),
        MAX_RENEWAL(R.string.max_renewals),
        RENEWAL_FAILED(R.string.hold_renew_error),
        /**
         * -1 marks no resource, so OTHER's formatted message is empty and callers fall back to the
         * raw text.
         */
        OTHER(-1);

        private final int strResId;

        Type(int strResId){
            this.strResId = strResId;
        }

        public String getFormattedMessage() {
            return strResId == -1 ? "" : ApplicationManager.getInstance().getContext().getString(strResId);
        }

        public int getStringResId() {
            return strResId;
        }
    }

    private String message;
    private Type type;

    /**
     * Starts as an empty message of type OTHER, so an object never given a message formats to an
     * empty string.
     */
    public BCException(){
        message = "";
        type = Type.OTHER;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
        // First tries the message as an exact constant name, so "SESSION_TIMED_OUT" gives
        // SESSION_TIMED_OUT; two known renewal sentences are matched verbatim, and any other text
        // keeps the previous type.
        try {
            type = Type.valueOf(message);
        } catch ( IllegalArgumentException e){
            if ("Maximum number of renewals has been exceeded.  Please contact your branch for further assistance.".equals(message)) {
                type = Type.MAX_RENEWAL;
            } else if ("Renewal failed for the following item(s)".equals(message)) {
                type = Type.RENEWAL_FAILED;
            }
        }
    }

    public String getFormattedMessage(){
        // An empty localized string, as OTHER yields, selects the raw message instead.
        return type.getFormattedMessage().isEmpty() ? message : type.getFormattedMessage();
    }

    public Type getType(){
        return type;
    }

    /**
     * True for the two types that mean the login session is no longer valid.
     */
    public boolean isTypeSessionInvalid() {
        return type == Type.LOGGED_IN_BY_ANOTHER_SESSION ||
                type == Type.SESSION_TIMED_OUT;
    }
}
