package com.selsanex.listeners;

/**
 * Callback interface for actions that take place on a bib.
 */
public interface OnBibActionListener {
    /**
     * Callback function to respond to actions that take place on a bib.
     * 
     * @param position
     *            position in the list of the bib the action was asked for.
     */
    void OnBibAction(int position);
}
