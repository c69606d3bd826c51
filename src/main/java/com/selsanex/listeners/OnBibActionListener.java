package com.selsanex.listeners;

/**
 * Callback interface for actions that take place on a bib.
 */
public interface OnBibActionListener {
    /**
     * Callback function to respond to actions that take place on a bib.
     * 
     * @param event
     *            constant with the action that took place.
     */
    void OnBibAction(int event);
}
