package com.jalrerio.knxview.config.model.params;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.MainController;
import app.model.SectionNode;
import app.model.SectionTree;

/**
 * The definition of a scene: for each actor of the project (the scene
 * objects, in the global list "sceneObjs") whether it takes part in the
 * scene and its initial value. The value of the parameter is the map of
 * these entries by actor node; it is kept when actors are added or removed,
 * so that the entries follow their actors.
 */
public class ParameterScene extends Parameter {
	/**
	 * The initial value of an actor that is added to a scene.
	 */
	public static final Object DEFAULT = Integer.valueOf(0);

	/**
	 * The defaults of new entries.
	 */
	private static final EntryDefaults DEFAULTS = new EntryDefaults((byte) 0);

	/**
	 * The actor nodes, one per row.
	 */
	List nodes;

	/**
	 * The entry of one actor in the scene.
	 */
	private static final class Entry {
		Boolean participating = DEFAULTS.defaultParticipating;
		Object value = DEFAULTS.defaultValue;
	}

	/**
	 * Returns the table of the actors.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#createEditor()
	 */
	@Override
	protected ParameterEditor createEditor() {
		return new SceneParameterPanel(this);
	}

	/**
	 * A new scene has no entries yet.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#getDefaultValue()
	 */
	@Override
	protected Object getDefaultValue() {
		// The map keeps insertion order, but row order always comes from nodes, not from the map.
		return new LinkedHashMap();
	}

	/**
	 * Keeps the entries once there are some.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#convertValue(java.lang.Object)
	 */
	@Override
	protected Object convertValue(Object value) {
		// Keeps the same map, so the entries stay tied to their actor nodes and a later value does
		// not replace them.
		return this.value != null ? this.value : value;
	}

	/**
	 * Reads the actors of the project, binding this parameter to the actor
	 * list and to the "scenes.editable" setting; new actors get the default
	 * entry, the entries of removed actors are dropped.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#refreshOptions()
	 */
	@Override
	protected void refreshOptions() {
		SectionTree project = MainController.getInstance().getProject();
		// The returned list may be null, which is read as no actors.
		List actors = (List) project.bindGlobal("sceneObjs", this, "options");
		project.bindGlobal("scenes.editable", this, "options");

		// value must already hold the map, either the default or a loaded one, before this runs.
		Map entries = (Map) value;
		// Copied, so the rows do not move if the bound list changes before the next refresh.
		nodes = actors == null ? new ArrayList() : new ArrayList(actors);
		for (Object node : nodes) {
			// Entries are keyed by the node objects, so an actor keeps its entry when its position
			// changes.
			if (!entries.containsKey(node)) {
				entries.put(node, new Entry());
			}
		}
		// Runs after the additions, so the map ends with exactly one entry per node in nodes.
		entries.keySet().retainAll(nodes);
		setValues(nodes);
	}

	private Entry getEntry(int row) {
		// Needs refreshOptions to have run, because nodes is null before that. The row must be
		// below getCount().
		return (Entry) ((Map) value).get(nodes.get(row));
	}

	/**
	 * Returns the row of an actor id, or -1.
	 */
	private int findRow(int id) {
		// A linear scan; the id of each row is worked out from the tree on every call.
		for (int row = 0; row < getCount(); row++) {
			if (getId(row) == id) {
				return row;
			}
		}
		return -1;
	}

	// ------------------------------------------------------------------------
	// Rows of the table
	// ------------------------------------------------------------------------

	/**
	 * @return <b>true</b> if the actor of the row takes part in the scene.
	 */
	final Boolean isParticipating(int row) {
		return getEntry(row).participating;
	}

	/**
	 * @return the initial value of the actor of the row.
	 */
	final Object getInitialValue(int row) {
		return getEntry(row).value;
	}

	/**
	 * Sets whether the actor of the row takes part in the scene.
	 */
	final void setParticipating(int row, boolean participating) {
		getEntry(row).participating = Boolean.valueOf(participating);
	}

	/**
	 * Sets the initial value of the actor of the row.
	 */
	final void setInitialValue(int row, Object value) {
		getEntry(row).value = value;
	}

	// ------------------------------------------------------------------------
	// Entries by index and actor id, for saving and loading
	// ------------------------------------------------------------------------

	/**
	 * @return the number of actors.
	 */
	public final int getCount() {
		return nodes == null ? 0 : nodes.size();
	}

	/**
	 * @return <b>true</b> if the actor at the index takes part in the scene.
	 */
	public final boolean isUsed(int i) {
		return isParticipating(i).booleanValue();
	}

	/**
	 * @return the id of the actor at the index: its position among the
	 *         scene objects, starting at 0.
	 */
	public final int getId(int i) {
		SectionNode node = (SectionNode) nodes.get(i);
		// The id is the node's index under its parent, so it changes when actors are reordered or
		// removed. Entries follow nodes, not ids.
		return node.getParent().getIndex(node);
	}

	/**
	 * @return the editor type of the actor at the index.
	 */
	public final int getEditorType(int i) {
		SectionNode node = (SectionNode) nodes.get(i);
		// editorType must hold an Integer on the actor node; otherwise this throws.
		return ((Integer) node.getParamValue("editorType")).intValue();
	}

	/**
	 * @return the initial value of the actor at the index.
	 */
	public final Object getValue(int i) {
		return getInitialValue(i);
	}

	/**
	 * Takes all actors out of the scene and gives them the default value.
	 */
	public final void clearElements() {
		// Resets every row, so a caller can then set only the ids it has.
		for (int row = 0; row < getCount(); row++) {
			setParticipating(row, false);
			setInitialValue(row, DEFAULT);
		}
	}

	/**
	 * Sets whether the actor with the given id takes part in the scene.
	 */
	public final void setElementEnabled(int id, boolean enabled) {
		int row = findRow(id);
		// An id with no row, for example a removed actor, is ignored.
		if (row != -1) {
			setParticipating(row, enabled);
		}
	}

	/**
	 * Sets the initial value of the actor with the given id.
	 */
	public final void setElementValue(int id, Object value) {
		int row = findRow(id);
		// An id with no row is ignored, as in setElementEnabled.
		if (row != -1) {
			setInitialValue(row, value);
		}
	}
}
