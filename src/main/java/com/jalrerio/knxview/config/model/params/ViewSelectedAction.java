package com.jalrerio.knxview.config.model.params;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action that asks a parameter table to view its selected item (the table's view action).
 */
final class ViewSelectedAction extends AbstractAction {
    /**
     * The parameter table for this action.
     */
    private AbstractParameterTable owner;

    /**
     * Initialise this action.
     *
     * @param owner the parameter table for this action.
     */
    ViewSelectedAction(AbstractParameterTable owner, String title) {
        // The title is the text shown for the action in the menu.
        super(title);
        this.owner = owner;
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // The work is left to the owning table, so the action applies to whatever is selected at
        // the moment it is invoked.
        owner.viewSelected();
    }
}
