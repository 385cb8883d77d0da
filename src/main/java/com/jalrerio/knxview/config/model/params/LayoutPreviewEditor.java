package com.jalrerio.knxview.config.model.params;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ui.layout.GridLayout;

/**
 * Shows the layout preview: the enabled channel cells, numbered, placed by
 * a {@link GridLayout} in the fill mode of the alignment.
 */
final class LayoutPreviewEditor extends ParameterEditor {
	/**
	 * Used as both the preferred and the minimum size, so the preview keeps its space in the form.
	 */
	private static final Dimension SIZE = new Dimension(160, 120);

	/**
	 * The layout of the cells.
	 */
	private final GridLayout layout = new GridLayout(4, 2, 4, 4);

	/**
	 * The panel holding the cells.
	 */
	private final JPanel panel;

	/**
	 * The cells of the channels.
	 */
	private final JLabel[] cells;

	/**
	 * Initialise this editor.
	 *
	 * @param parameter the parent parameter.
	 */
	LayoutPreviewEditor(ParameterLayoutPreview parameter) {
		super(parameter);
		panel = new JPanel(layout);
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
				BorderFactory.createEmptyBorder(4, 4, 4, 4)));
		panel.setPreferredSize(SIZE);
		panel.setMinimumSize(SIZE);
		// There is one cell per channel, numbered from 1. Every cell is added, and disabled ones
		// are only hidden in updateValue.
		cells = new JLabel[parameter.cells.length];
		for (int i = 0; i < cells.length; i++) {
			cells[i] = new JLabel(Integer.toString(i + 1), JLabel.CENTER);
			cells[i].setOpaque(true);
			cells[i].setBackground(Color.LIGHT_GRAY);
			cells[i].setBorder(BorderFactory.createLineBorder(Color.GRAY));
			panel.add(cells[i]);
		}
	}

	/**
	 * @see ParameterEditor#getComponent()
	 */
	@Override
	public final JComponent getComponent() {
		return panel;
	}

	/**
	 * Show the enabled cells in the given alignment.
	 *
	 * @param value the alignment mode.
	 */
	@Override
	public final void updateValue(Object value) {
		// The flags are read again on each update, because setCell changes them without changing
		// the value.
		boolean[] enabled = ((ParameterLayoutPreview) parameter).cells;
		// value must be an Integer fill mode; any other type throws ClassCastException.
		layout.setFillMode(((Integer) value).intValue());
		for (int i = 0; i < cells.length; i++) {
			cells[i].setVisible(enabled[i]);
		}
		// Lays the cells out again after their visibility and the fill mode changed, then
		// repaints.
		panel.revalidate();
		panel.repaint();
	}
}
