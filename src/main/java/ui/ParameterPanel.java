/*
 * Panel that shows one SectionNode's parameters as a form: a bold title row with the node's icon
 * and text, and a scrollable form below it. setItem moves the change listener to the new node,
 * then refreshes the title and rebuilds the form. The node calls back into refreshTitle and
 * rebuildForm through ChangeListener. rebuildForm clears the form and lays out each visible
 * parameter's editor by its layout type, and asks for focus back on whatever component inside the
 * panel held it.
 */
package ui;

import com.jalrerio.knxview.config.model.params.AreaParameterEditor;
import com.jalrerio.knxview.config.model.params.Parameter;
import com.jalrerio.knxview.config.model.params.ParameterEditor;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import app.model.ChangeListener;
import app.model.SectionNode;

public final class ParameterPanel extends JPanel implements ChangeListener {

	// -----------------------------------------------------------------------------------------

	private final JLabel titleLabel;
	private final JPanel formPanel;
	private final JScrollPane scrollPane;
	private SectionNode item;

	// -----------------------------------------------------------------------------------------

	public ParameterPanel() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		titleLabel= new JLabel();
		titleLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		titleLabel.setOpaque(true);
		// Uses a brighter shade of the panel's own background as it is at construction time.
		titleLabel.setBackground(getBackground().brighter());
		// Stays hidden until an item is set; rebuildForm toggles its visibility.
		titleLabel.setVisible(false);
		add(titleLabel, BorderLayout.NORTH);

		formPanel= new JPanel();
		formPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));

		scrollPane= new JScrollPane(formPanel);
		// Scrolls 16 pixels per unit in both directions instead of the default step.
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(16);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.setViewportBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		add(scrollPane, BorderLayout.CENTER);
	}

	// -----------------------------------------------------------------------------------------

	private static String withColon(String m) {
		// A missing label becomes an empty string rather than "null:"; for example, "Name" becomes
		// "Name:".
		if (m == null) {
			return "";
		}
		return m + ":";
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public final void rebuildForm() {
		// Remember focused widget.
		Component focusedWidget= null;
		Component focusOwner= KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		// Remembers only a component inside this panel, and never the panel itself.
		if (focusOwner != null && SwingUtilities.isDescendingFrom(focusOwner, this) && focusOwner != this) {
			focusedWidget= focusOwner;
			// Focus moves to the panel before removeAll, so the removed editor is not holding
			// focus while the form is cleared.
			requestFocusInWindow(); // move focus before form gets rebuilt
		}

		this.titleLabel.setVisible(this.item != null);
		this.formPanel.removeAll();

		// With no item, or an item without parameters, the form stays empty.
		if (this.item != null && this.item.getParamCount() != 0) {
			// Defines five columns: right-aligned labels at least 100dlu wide, a 5dlu gap, editors
			// at least 100dlu wide, a 2dlu gap, and a last column that takes the spare width. cc
			// is therefore 5.
			FormLayout layout= new FormLayout("right:max(pref;100dlu), 5dlu, max(min;100dlu), 2dlu, 0dlu:grow", "");
			int cc= layout.getColumnCount();
			DefaultFormBuilder builder= new DefaultFormBuilder(layout, this.formPanel);
			builder.setLineGapSize(Sizes.dluY(2));

			for (Iterator iterator= this.item.getParams().iterator(); iterator.hasNext();) {
				Parameter param= (Parameter)iterator.next();
				if (!param.isVisible()) {
					continue;
				}
				ParameterEditor editor= param.getEditor();
				JComponent component= editor.getComponent();
				String label= editor.getLabelText();

				if (component != null && label != null) {
					component.setName(label);
				}

				// A layout type with no case here adds nothing to the form for that parameter.
				switch (editor.getLayoutType()) {
					// Places the label in the first column, the component in the third and the
					// description in the growing last column.
					case 1: { // label, component and optional description
						String description= editor.getSuffix();
						if (description != null) {
							builder.append(withColon(label), component, new JLabel(description));
							builder.nextLine();
						} else {
							builder.append(withColon(label), component);
							builder.nextLine();
						}
						break;
					}
					case 2: { // label over a component spanning the remaining columns
						// A positive preferred height gives a top-aligned label of that fixed
						// height in its own top-aligned row; zero or less gives a plain label. In
						// both cases the component then spans cc - 2 = 3 columns, from the editor
						// column to the last.
						int rowSpan= editor.getPreferredHeight();
						if (rowSpan > 0) {
							FixedHeightLabel l= new FixedHeightLabel(this, withColon(label), rowSpan);
							builder.appendRow("top:pref:none");
							builder.append(l);
						} else {
							builder.append(withColon(label));
						}
						builder.append(component, cc - 2);
						builder.nextLine();
						break;
					}
					case 3: { // component spanning all columns in a growing row
						// After the first row, a line gap row is inserted first so this block does
						// not touch the previous row.
						if (builder.getRow() != 1) {
							builder.appendRow(builder.getLineGapSpec());
							builder.nextLine();
						}
						// The row grows vertically so the component takes the spare height, and it
						// spans all cc = 5 columns, including the label column.
						builder.appendRow("fill:pref:grow");
						builder.append(component, cc);
						builder.nextLine();
						break;
					}
					case 5: { // unlabelled component between gaps
						builder.appendRow(builder.getLineGapSpec());
						builder.nextLine();

						// The empty label keeps the label column blank, and the component spans 3
						// columns as in type 2, with a line gap before it and a paragraph gap
						// after it.
						builder.append("", component, cc - 2);
						builder.nextLine();

						builder.appendParagraphGapRow();
						builder.nextLine();
						break;
					}
					case 0: { // section separator
						// The paragraph gap is skipped on the first row, so a leading separator
						// sits at the very top.
						if (builder.getRow() != 1) {
							builder.appendParagraphGapRow();
							builder.nextLine();
						}
						// A separator without label text adds only the paragraph gap.
						if (label != null) {
							builder.appendSeparator(label);
							builder.nextLine();

							builder.appendRow(builder.getLineGapSpec());
							builder.nextLine();
						}
						break;
					}
				}

				if (editor instanceof AreaParameterEditor) {
					((AreaParameterEditor)editor).updateArea();
				}
			}
		}

		// Restore focus.
		if (focusedWidget != null) {
			// Focus is requested again on the same component object that held it before the
			// rebuild.
			focusedWidget.requestFocusInWindow();
		}

		// After removeAll and the new appends, the scroll pane is laid out and repainted again so
		// the new form appears.
		this.scrollPane.revalidate();
		this.scrollPane.repaint();
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public final void refreshTitle() {
		// Clears both icon and text when no item is set. An item whose key has no entry in Icons
		// gets no icon.
		this.titleLabel.setIcon(this.item == null ? null : Icons.getNodeIcon(this.item));
		this.titleLabel.setText(this.item == null ? "" : this.item.toString());
	}

	// -----------------------------------------------------------------------------------------

	public final void setItem(SectionNode item) {
		// Unhooking the old node stops it from driving this panel. Setting the same node again
		// removes the listener and adds it back.
		if (this.item != null) {
			this.item.removeListener(this);
		}
		this.item= item;
		if (this.item != null) {
			this.item.addListener(this);
		}

		// The title is refreshed first, then the form, both from the new item.
		refreshTitle();
		rebuildForm();
	}
}
