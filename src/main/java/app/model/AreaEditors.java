package app.model;

import java.util.HashMap;
import java.util.Map;

import app.platform.Platform;
import areaeditor.AreaEditorPanel;

/**
 * Keeps the area editor of each map: the editor shows the map image and
 * the polygons of the map's areas, sized for the platform's display.
 */
public final class AreaEditors {

	/**
	 * There is one editor per map node. The map is raw, so editors are cast when read.
	 */
	private final Map editors = new HashMap();
	private Platform platform = Platform.DEFAULT;

	public AreaEditors() {
	}

	/**
	 * Drop the editors of all maps; the maps of the next project get new ones.
	 */
	public void clear() {
		editors.clear();
	}

	/**
	 * Set the platform for the editors made from now on. The maps kept on a
	 * platform change keep their display size, so their editors stay.
	 */
	public void setPlatform(Platform platform) {
		// Editors already made keep the platform they were made with; only new ones use this one.
		this.platform = platform;
	}

	/**
	 * Return the area editor of the given map, made when first asked for.
	 */
	public AreaEditorPanel getAreaEditor(SectionNode map) {
		AreaEditorPanel editor = (AreaEditorPanel) editors.get(map);
		if (editor == null) {
			// The editor is made with the platform current at the first request.
			editor = new AreaEditorPanel(platform);
			editors.put(map, editor);
		}
		return editor;
	}
}
