/*
 * Focus listener that, on both gaining and losing focus, repaints the source table if nothing in
 * it is selected. The event source must be a JTable.
 */
package ui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTable;

final class TableFocusRepainter implements FocusListener {

	@Override
	public final void focusGained(FocusEvent e) {
		JTable table= (JTable)e.getSource();
		AndCondition.repaintIfUnselected(table);
	}

	@Override
	public final void focusLost(FocusEvent e) {
		JTable table= (JTable)e.getSource();
		AndCondition.repaintIfUnselected(table);
	}
}
