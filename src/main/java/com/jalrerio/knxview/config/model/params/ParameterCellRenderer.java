package com.jalrerio.knxview.config.model.params;

import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This cell renderer is used to paint table cells.
 */
public class ParameterCellRenderer extends DefaultTableCellRenderer {
    /**
     * Initialise this cell renderer.
     */
    protected ParameterCellRenderer() {
    }

    /**
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The super call sets the text, font and border first. The colours below override the ones
        // it picks.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // set text color: a selected cell uses the selection color when it
        // has the focus and the plain text color otherwise, other cells use
        // the table color
        setForeground(isSelected ? (hasFocus ? table.getSelectionForeground() : SystemColor.textText) : table.getForeground());

        // set background color: a selected cell uses the selection color when
        // it has the focus and the control color otherwise, other cells use
        // the table color
        setBackground(isSelected ? (hasFocus ? table.getSelectionBackground() : SystemColor.control) : table.getBackground());

        // The same instance is returned for every cell, so every visual state must be set again on
        // each call.
        return this;
    }
}
