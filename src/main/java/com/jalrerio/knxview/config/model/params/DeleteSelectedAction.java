package com.jalrerio.knxview.config.model.params;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * An action with an icon that asks the parameter table to delete its selected entries (the table's delete action).
 */
final class DeleteSelectedAction extends AbstractAction {
    /**
     * The parameter table for this action.
     */
    private AbstractParameterTable owner;

    /**
     * Initialise this action;
     *
     * @param owner the parameter table for this action.
     */
    DeleteSelectedAction(AbstractParameterTable owner, String name, Icon icon) {
        super(name, icon);
        this.owner = owner;
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // The table decides which rows are selected and how each one is removed.
        owner.deleteSelected();
    }
}
