package com.jalrerio.knxview.config.model.params;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A JTable that paints the message of the owning editor when
 * there are no rows in the table.
 */
final class EmptyMessageTable extends JTable {

	private AbstractParameterTable owner;
	
	/**
	 * Constructor.
	 * @param owner The owning table editor.
	 * @param tableModel The table model.
	 */
	EmptyMessageTable(AbstractParameterTable owner, TableModel tableModel) {
		super(tableModel);
		this.owner = owner;
	}
	
	/**
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	protected final void paintComponent(Graphics g) {
		// The message is painted after the normal table so it lies on top.
		super.paintComponent(g);
		// Write the message in the table if empty.
		if (getRowCount() == 0 && owner.message != null) {
			// With width 300, text width 100, height 200 and ascent 12, the text starts at x 100
			// with its baseline at y 106.
			Graphics2D g2d = (Graphics2D)g;
			Dimension size = this.getSize();
			FontMetrics fm = g2d.getFontMetrics();
			int fontHeight = fm.getAscent();
			int fontWidth = fm.stringWidth(owner.message);
			g2d.setColor(Color.GRAY);
			// Draw the text at the center of the table
			g2d.drawString(owner.message, (size.width - fontWidth) / 2, (size.height + fontHeight) / 2);
		}
	}
}
