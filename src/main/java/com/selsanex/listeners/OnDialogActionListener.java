package com.selsanex.listeners;

/**
 * Callback interface for actions that take place on a dialog
 */
public interface OnDialogActionListener {
    /**
     * Callback function for handling actions that take place on a dialog.
     * 
     * @param action
     *            is the identifier for the action that took place.
     */
    void onDialogAction(int action);
}
