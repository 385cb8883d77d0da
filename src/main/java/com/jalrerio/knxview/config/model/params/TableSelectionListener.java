package com.jalrerio.knxview.config.model.params;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listen to selection changes and update the parameter table accordingly.
 */
final class TableSelectionListener implements ListSelectionListener {
    /**
     * The parameter table that uses this listener.
     */
    private AbstractParameterTable owner;

    /**
     * Initialise this listener;
     *
     * @param owner the parameter table that uses this listener.
     */
    TableSelectionListener(AbstractParameterTable owner) {
        // Every selection event updates the owner's actions, including events fired while the
        // selection is still adjusting.
        this.owner = owner;
    }

    /**
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    @Override
    public final void valueChanged(ListSelectionEvent e) {
        // selection table has changed
        owner.updateActions();
    }
}
