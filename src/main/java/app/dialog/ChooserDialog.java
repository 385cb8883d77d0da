/*
 * Builds a grid of icon buttons from the holder's map, one button per entry, inside a pane that
 * scrolls only vertically. Pressing a button lets ChooserAction write that entry's key into
 * selectedKey and accept the dialog. Callers read getSelectedKey afterwards; it stays null if no
 * button was pressed.
 */
package app.dialog;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import app.i18n.Messages;
import ui.ReadOnlyMapHolder;

public final class ChooserDialog extends BaseDialog {

	String selectedKey = null;

	public ChooserDialog (JFrame owner, ReadOnlyMapHolder icons) {
		super(owner, Messages.translateOrDefault("chooser.dialog.title"));
		bindEscapeKey();
		setResizable(false);

		// button container
		JPanel panel = new JPanel(new GridLayout(0, icons.getColumns(), 5, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 16, 4));

		// buttons
		Insets insets = new Insets(4, 8, 4, 8);
		// The grid was created with zero rows, so GridLayout adds a row for every
		// icons.getColumns() buttons.
		for (Iterator it = icons.getMap().entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();

			JButton button = new JButton(new ChooserAction(this, null,
				(Icon) entry.getValue(), entry));
			button.setMargin(insets);
			panel.add(button);
		}

		JScrollPane scrollPane = new JScrollPane(panel,
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// Makes each wheel or arrow step scroll 20 pixels instead of the default.
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);

		// Width is the grid's width plus the scrollbar's, so a visible vertical bar does not cover
		// the last column; the height is fixed at 500.
		int width = (int) (panel.getPreferredSize().width +
			scrollPane.getVerticalScrollBar().getPreferredSize().getWidth());

		scrollPane.setPreferredSize(new Dimension(width, 500));
		getContentPane().add(scrollPane);
	}

	//--------------------------------------------------------------------------------------
	// getters

	public final String getSelectedKey () {
		return selectedKey;
	}
}
