/*
 * Builds a panel that shows a polygon editor over a background image, with buttons to zoom and to
 * add, delete or move points, a read-only point count and a show-all check box. The constructor
 * lays out the components, then loads the image, default polygon and default zoom from the
 * Platform argument and calls refresh. The action classes in this package keep a reference to the
 * panel and reach the editor through the package-visible imageView field. ImageListener calls back
 * into updateActions and updateZoomActions, so the button states follow the editor's selection,
 * point count and zoom.
 */
package areaeditor;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.i18n.Messages;
import app.platform.Platform;
import app.polygon.EditablePolygon;
import app.polygon.PolygonEditor;

public class AreaEditorPanel extends JPanel {

	/**
	 * Every button made by createButton shares this margin: 2px top and bottom, 15px left and
	 * right.
	 */
	private static final Insets buttonMargin = new Insets(2, 15, 2, 15);

	/**
	 * The name is resolved relative to this class's package on the class path.
	 */
	private static Icon loadIcon(String name) {
		return new ImageIcon(AreaEditorPanel.class.getResource(name));
	}

	private static final Icon addIcon = loadIcon("add.gif");
	private static final Icon deleteIcon = loadIcon("del.gif");
	private static final Icon dragIcon = loadIcon("drag.gif");
	private static final Icon zoomInIcon = loadIcon("zoom_in.gif");
	private static final Icon zoomOutIcon = loadIcon("zoom_out.gif");

	private JTextField pointCountField;
	private JCheckBox showAllBox;
	PolygonEditor imageView;
	/**
	 * Holds the default zoom from the Platform. It is the lowest zoom setZoomRange allows, the
	 * zoom that refresh applies, and the level at or below which zoom out is disabled.
	 */
	private float scale;
	/**
	 * Field initializers run before the constructor body, so every action exists when the buttons
	 * are built. Each action only stores the panel reference it is given.
	 */
	private final Action showAllAction = new ShowAllAction(this,
			Messages.translateOrDefault("area.editor.show_all"));
	private final Action zoomInAction = new ZoomInAction(this, Messages
			.translateOrDefault("area.editor.zoom.in"), zoomInIcon);
	private final Action zoomOutAction = new ZoomOutAction(this, Messages
			.translateOrDefault("area.editor.zoom.out"), zoomOutIcon);
	private final Action movePointsAction = new MovePointsAction(this, Messages
			.translateOrDefault("area.editor.points.move"), dragIcon);
	private final Action addPointAction = new AddPointAction(this, Messages
			.translateOrDefault("area.editor.points.add"), addIcon);
	private final Action deletePointAction = new DeletePointAction(this,
			Messages.translateOrDefault("area.editor.points.delete"), deleteIcon);

	/**
	 * Constructor
	 *
	 * imageInfo must not be null.
	 */
	public AreaEditorPanel(Platform imageInfo) {

		final CellConstraints CC = new CellConstraints();

		// One column with three rows: the editor, a 5px gap, then the controls.
		setLayout(new FormLayout("pref", "pref, 5px, pref"));

		//
		// Polygon editor
		//
		{
			imageView = new PolygonEditor();
			imageView.setFont(Font.decode(null).deriveFont(Font.BOLD, 18f));
			imageView.setForeground(Color.WHITE); 
			imageView.setBackground(Color.GRAY);
			imageView.setText(Messages.translateOrDefault("area.editor.no_image"));
			// Editor events come back to this panel through ImageListener.
			imageView.setListener(new ImageListener(this));

			final JPanel panel = new JPanel(new BorderLayout());
			panel.setBorder(BorderFactory.createLoweredBevelBorder());
			panel.add(imageView);

			add(panel, CC.xy(1, 1, "left, default"));
		}

		//
		// Input fields
		//
		{
			// The buttons sit in the left column and the info fields in the right column, with a
			// growing gap between them.
			final FormLayout layout = new FormLayout("left:pref, 5dlu:grow, right:pref",
					"top:pref");
			final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
			final CellConstraints cc = new CellConstraints();

			//
			// Buttons
			//
			{
				// Zoom in and zoom out sit side by side in row 1. The three point buttons span
				// both columns on rows 3, 5 and 7, with 2dlu gaps between them.
				final FormLayout l = new FormLayout(
						"pref, 2dlu, pref",
						"fill:pref, 2dlu, fill:pref, 2dlu, fill:pref, 2dlu, fill:pref");
				final DefaultFormBuilder b = new DefaultFormBuilder(l);
				final CellConstraints c = new CellConstraints();

				b.add(createButton(zoomInAction), c.xy(1, 1));
				b.add(createButton(zoomOutAction), c.xy(3, 1));

				b.add(createButton(addPointAction), c.xyw(1, 3, 3));
				b.add(createButton(deletePointAction), c.xyw(1, 5, 3));
				b.add(createButton(movePointsAction), c.xyw(1, 7, 3));

				// Grouping columns 1 and 3 gives the two zoom buttons equal widths.
				l.setColumnGroups(new int[][] { { 1, 3 } });

				builder.add(b.getPanel(), cc.xy(1, 1));
			}

			//
			// Point count and the "show all" option.
			//
			{
				// Five columns wide, read-only and not focusable, so only updateActions changes
				// its text.
				pointCountField = new JTextField(5);
				pointCountField.setEditable(false);
				pointCountField.setFocusable(false);

				// The box takes its label and click handling from showAllAction, which calls
				// toggleShowAll.
				showAllBox = new JCheckBox(showAllAction);

				// Info fields

				final FormLayout l = new FormLayout("left:pref, 5dlu, fill:pref:grow",
						"pref, 5dlu, pref");
				final DefaultFormBuilder b = new DefaultFormBuilder(l);

				b.append(Messages.translateOrDefault("area.editor.points") + ": ",
						pointCountField);
				b.nextRow();
				// A span of 3 stretches the box across the label, gap and field columns of the
				// row.
				b.append(showAllBox, 3);

				builder.add(b.getPanel(), cc.xy(3, 1));
			}

			add(builder.getPanel(), CC.xy(1, 3, "fill, default"));

			setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		}

		// ---- Initialize view ----

		toggleShowAll();

		// scale must be set before setZoomRange and refresh, which both read it.
		scale = imageInfo.getDefaultZoom();

		final Dimension size = new Dimension(imageInfo.getWidth(), imageInfo.getHeight());

		imageView.setImage(imageInfo.getImage());
		imageView.addPolygon(imageInfo.getDefaultPolygon());

		// Limit the editor's zoom to the range from the default zoom up to 10.

		imageView.setZoomRange(scale, 10f);

		imageView.invalidate();

		// Recompute the editor's minimum and preferred size.
		imageView.setMinimumSize(size);
		// The image's width and height become the editor's unzoomed size.
		imageView.setPreferredSize(size);

		// refresh applies scale as the current zoom and sets the initial state of every action.
		refresh();
	}

	// Public methods

	/**
	 * Return the preferred height of this editor view.
	 */
	public final int getPreferredHeight() {
		// These are the insets of the bevel-bordered panel that wraps the editor. For example, a
		// minimum height of 300 with insets of 2 and 2 gives 314.
		final Insets i = imageView.getParent().getInsets();

		// The preferred height is the minimal height + 10px for borders etc.
		return imageView.getMinimumSize().height + i.top + i.bottom + 10;
	}

	/**
	 * Add a new polygon to this editor.
	 *
	 * @param polygon the polygon
	 */
	public final void addItem(EditablePolygon polygon) {
		// Each add, remove or update is followed by updateView and updateActions, so the selection
		// and the buttons match the editor's new state.
		imageView.addPolygon(polygon);
		updateView();
		updateActions();
	}

	/**
	 * Remove a polygon item from this editor.
	 *
	 * @param polygon the polygon
	 */
	public final void removeItem(EditablePolygon polygon) {
		imageView.removePolygon(polygon);
		updateView();
		updateActions();
	}

	/**
	 * Update item
	 *
	 * @param polygon the polygon
	 */
	public final void updateItem(EditablePolygon polygon) {
		// The given polygon becomes the selection.
		imageView.selectPolygon(polygon);
		updateView();
		updateActions();
	}

	/**
	 * Set the image that is presented in the background.
	 */
	public final void setImage(Image image) {
		imageView.setImage(image);
		// refresh resets the zoom to scale, so a new image always starts at the default zoom.
		refresh();
	}

	// Private methods

	private static JButton createButton(Action a) {
		final JButton button = new JButton(a);

		button.setMargin(buttonMargin);

		return button;
	}

	/**
	 * Besides syncing the actions and the view, this sets the zoom back to scale and forces every
	 * polygon to be recomputed and repainted.
	 */
	private void refresh() {
		updateActions();
		updateView();
		updateZoomActions();

		imageView.setZoom(scale);
		imageView.invalidateAllPolygons();
		imageView.repaint();
	}

	/**
	 * With no selection, the count is cleared and all three point actions are disabled. With a
	 * selected polygon that has zero points, only add is enabled. With 4 points, the field shows
	 * "4" and all three are enabled.
	 */
	final void updateActions() {
		final EditablePolygon item = getSelectedItem();

		if (null == item) {
			pointCountField.setText("");
			addPointAction.setEnabled(false);
			movePointsAction.setEnabled(false);
			deletePointAction.setEnabled(false);
		}
		else {
			pointCountField.setText(String.valueOf(item.getPoints().size()));

			final boolean noPoints = item.getPoints().size() == 0;

			addPointAction.setEnabled(true);
			movePointsAction.setEnabled(!noPoints);
			deletePointAction.setEnabled(!noPoints);
		}
	}

	private EditablePolygon getSelectedItem() {
		final int i = imageView.getSelectedPolygonIndex();
		// An index of -1 means that no polygon is selected.
		return i == -1 ? null : imageView.getPolygon(i);
	}

	private void updateView() {
		EditablePolygon item = getSelectedItem();

		// Leaves add or delete mode while the buttons for those modes are disabled. resetMode is
		// the same call that MovePointsAction makes.
		if (null == item) {
			imageView.resetMode();
		}

		// Also called when item is null.
		imageView.selectPolygon(item);
		imageView.repaint();
	}

	final void updateZoomActions() {
		final boolean enabled = imageView.isEnabled();
		final float zoom = imageView.getZoom();

		// Both buttons are disabled while the editor is disabled. With scale 1.5, a zoom of 1.5
		// disables zoom out and a zoom of 10 disables zoom in.
		zoomInAction.setEnabled(enabled && zoom < 10f);
		zoomOutAction.setEnabled(enabled && zoom > scale);
	}

	final void toggleShowAll() {
		// Copies the check box's current selected state into the editor, which is why the
		// constructor calls this once after the box is created.
		imageView.setShowAllPolygons(showAllBox.isSelected());
		imageView.repaint();
	}
}
