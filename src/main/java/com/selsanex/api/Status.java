/*
 * Maps catalogue availability codes to a localized label, a display colour and an "available"
 * flag. `fromCode` turns a code string into a constant by exact match on the enum name, falling
 * back to `NONE`. `toString` and `getColor` read resources through the context held by
 * `ApplicationManager`. The `AVAILABLE` constant reads that context too, while the enum is first
 * loaded, so a context must already be in place before any `Status` is touched.
 */
package com.selsanex.api;

import android.content.res.Resources;

import com.selsanex.R;
import com.selsanex.manager.ApplicationManager;

public enum Status {
    //@formatter:off
    AVAILABLE(true, ApplicationManager.getInstance().getContext().getResources().getBoolean(R.bool.single_library) ? R.string.available : R.string.available_in_some_locations),
    AVAILABLE_NOT_HOLDABLE(true, R.string.available_not_holdable),
    AVAILABLE_NOT_HOLDABLE_AT_THIS_TIME(true, R.string.available_not_holdable),
    UNAVAILABLE_NOT_HOLDABLE(false, R.string.all_copies_in_use),
    UNAVAILABLE(false, R.string.all_copies_in_use),
    CHECKED_OUT(false, R.string.checked_out),
    ON_HOLD(false, R.string.on_hold),
    ON_ORDER(false, R.string.on_order),
    IN_TRANSIT(false, R.string.in_transit),
    LIBRARY_USE_ONLY(true, R.string.library_use_only),
    READY_SOON(false, R.string.ready_soon),
    NOT_YET_AVAILABLE(false, R.string.not_yet_available),
    READY_FOR_PICKUP(true, R.string.ready_for_pickup),
    LIBRARY_USE_ONLY_AT_THIS_TIME(false, R.string.library_use_only_this_time),
    LIBRARY_USE_ONLY_AVAILABLE_BY_REQUEST(false, R.string.library_use_only_by_request),
    /**
     * `-1` marks "no label"; `toString` turns it into an empty string instead of looking up a
     * resource.
     */
    NONE(false, -1);
    //@formatter:on

    private boolean consideredAvailable;
    /**
     * String resource id for the label, or `-1` for `NONE`.
     */
    private int resId;

    private Status(boolean consideredAvailable, int resId) {
        this.consideredAvailable = consideredAvailable;
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }

    @Override
    public String toString() {
        // Guard needed because `getString(-1)` would fail; only `NONE` takes the empty-string
        // path.
        return resId != -1 ? ApplicationManager.getInstance().getContext().getString(resId) : "";
    }

    /**
     * The colour follows its own grouping, not `consideredAvailable`: `LIBRARY_USE_ONLY` is
     * considered available yet falls to the dark red default, as do `NONE` and every unavailable
     * state.
     */
    public int getColor() {
        Resources r = ApplicationManager.getInstance().getContext().getResources();
        int result;
        switch (this) {
            case AVAILABLE:
            case AVAILABLE_NOT_HOLDABLE:
            case AVAILABLE_NOT_HOLDABLE_AT_THIS_TIME:
            case READY_FOR_PICKUP:
                result = r.getColor(R.color.light_green);
                break;
            case ON_ORDER:
            case IN_TRANSIT:
                result = r.getColor(R.color.dark_yellow);
                break;
            case READY_SOON:
                result = r.getColor(R.color.black);
                break;
            default:
                result = r.getColor(R.color.dark_red);
                break;
        }
        return result;
    }

    /**
     * Exact, case-sensitive comparison with the constant name, so "IN_TRANSIT" matches but
     * "in_transit", an unknown code or null all give `NONE`.
     */
    public static Status fromCode(String code) {
        for (Status s : values()) {
            if (s.name().equals(code)) {
                return s;
            }
        }
        return NONE;
    }

    /**
     * For example, `READY_FOR_PICKUP` and `LIBRARY_USE_ONLY` report true here, while `READY_SOON`
     * and `ON_ORDER` report false.
     */
    public boolean isConsideredAvailable() {
        return consideredAvailable;
    }
}
