/*
 * Holds two unrelated helpers. The first is static JTable decoration that repaints a table on
 * selection, focus and vertical scroll changes, but only while its selection is empty. The second
 * is an Expression that is the logical AND of two sub-expressions. The and and andAll factories
 * skip null operands, so andAll folds a list left to right into nested AndCondition nodes.
 * evaluate converts each operand's result with Values.toBoolean.
 */
package ui;

import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.event.AdjustmentListener;
import java.awt.event.HierarchyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import expr.Expression;
import expr.Scope;
import expr.Values;

public class AndCondition implements Expression {

	// -----------------------------------------------------------------------------------------

	public static JTable decorateTable(final JTable table) {
		// Repaint on selection or focus changes while nothing is selected.
		table.getSelectionModel().addListSelectionListener(e -> repaintIfUnselected(table));
		table.addFocusListener(new TableFocusRepainter());

		// Repaint on vertical scrolling while nothing is selected. The adjustment listener
		// is attached to the enclosing scroll pane while the table is showing.
		final AtomicReference<JScrollPane> verticalScrollBar= new AtomicReference<>();
		final AdjustmentListener adjustmentListener= (e -> repaintIfUnselected(table));
		// Only showing changes are handled. The pane found on show is stored in the reference so
		// the hide branch can remove the same listener instance from that exact pane and then
		// forget it.
		table.addHierarchyListener(e -> {
			if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == HierarchyEvent.SHOWING_CHANGED) {
				if (table.isShowing()) {
					// Walk up until we find a parent JScrollPane
					Container c= table.getParent();
					// Only the nearest ancestor scroll pane is used. If there is none, no scroll
					// listener is added, and hiding later finds null and does nothing.
					while (c != null) {
						if (c instanceof JScrollPane) {
							JScrollPane jsp= (JScrollPane)c;
							jsp.getVerticalScrollBar().addAdjustmentListener(adjustmentListener);
							verticalScrollBar.set(jsp);
							break;
						}
						c= c.getParent();
					}
				} else {
					JScrollPane jsp= verticalScrollBar.getAndSet(null);
					if (jsp != null) {
						jsp.getVerticalScrollBar().removeAdjustmentListener(adjustmentListener);
					}
				}
			}
		});

		// Make rows at least as tall as the table font.
		FontMetrics fm= table.getFontMetrics(table.getFont());
		// Row height never shrinks here. A default of 16 with a font height of 19 becomes 19,
		// while a font height of 14 keeps 16.
		table.setRowHeight(Math.max(table.getRowHeight(), fm.getHeight()));

		return table;
	}

	// -----------------------------------------------------------------------------------------

	static void repaintIfUnselected(JTable table) {
		// With any row selected, no repaint is done.
		if (table.getSelectionModel().isSelectionEmpty()) {
			table.repaint();
		}
	}

	// -----------------------------------------------------------------------------------------

	public static Expression and(Expression left, Expression right) {
		// A null operand counts as no condition: and(null, x) returns x itself, and and(null,
		// null) returns null.
		if (left == null || right == null) {
			return (left != null ? left : right);
		}
		return new AndCondition(left, right);
	}

	// -----------------------------------------------------------------------------------------

	public static Expression andAll(ArrayList conditions) {
		// Starting from null works because and(null, a) yields a. For [a, b, c] the result is ((a
		// && b) && c), a single element comes back unwrapped, and an empty list gives null.
		Expression result= null;
		for (Iterator it= conditions.iterator(); it.hasNext();) {
			Expression condition= (Expression)it.next();
			result= and(result, condition);
		}
		return result;
	}

	// -----------------------------------------------------------------------------------------

	private Expression first;
	private Expression second;

	// -----------------------------------------------------------------------------------------

	public AndCondition(Expression first, Expression second) {
		super();
		this.first= first;
		this.second= second;
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public Object evaluate(Scope vars) {
		// Java's && short-circuits, so second is not evaluated when first converts to false.
		return (Values.toBoolean(this.first.evaluate(vars)) && Values.toBoolean(this.second.evaluate(vars)));
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public String toString() {
		// Produces text such as "(a&&b)" with no spaces, built from each operand's toString.
		return "(" + this.first + "&&" + this.second + ")";
	}

}
