/*
 * Three time-based states of a user's content, each tied to a string resource used as its label.
 */
package com.selsanex.api;

import com.selsanex.R;

public enum UserContentStatus {

    PAST(R.string.completed),
    PRESENT(R.string.in_progress),
    FUTURE(R.string.for_later);

    private int resId;

    private UserContentStatus(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }


}
