package com.jalrerio.knxview.config.model.params;

/**
 * A preview of how the components of a page are laid out on the panel: up
 * to 8 channel cells in a grid of 4 rows by 2 columns, and an alignment.
 * The value is the alignment mode, an Integer: 0 fixed, 1 centered,
 * 2 stretched horizontally, 3 stretched vertically, 4 stretched both ways
 * (the fill modes of {@link ui.layout.GridLayout}).
 */
public class ParameterLayoutPreview extends Parameter {

	/**
	 * Which of the 8 channel cells are enabled.
	 */
	final boolean[] cells = new boolean[8];

	/**
	 * Returns the editor showing the preview.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#createEditor()
	 */
	@Override
	protected ParameterEditor createEditor() {
		return new LayoutPreviewEditor(this);
	}

	/**
	 * A new preview has the fixed layout.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#getDefaultValue()
	 */
	@Override
	protected Object getDefaultValue() {
		return Integer.valueOf(0);
	}

	/**
	 * Shows or hides the cell of a channel.
	 *
	 * @param channel the channel, 0 to 7.
	 * @param enabled <b>true</b> if the channel is enabled.
	 */
	public final void setCell(int channel, boolean enabled) {
		// A channel outside 0-7 throws ArrayIndexOutOfBoundsException.
		cells[channel] = enabled;
		// Re-applies the current alignment so the editors redraw with the new flags. The flags are
		// not part of the value.
		applyValue(value, true, false);
	}

	/**
	 * Changes the alignment of the cells.
	 *
	 * @param mode the alignment mode, 0 to 4.
	 */
	public final void setAlignment(int mode) {
		// The mode is not checked against 0-4 here.
		applyValue(Integer.valueOf(mode), true, false);
	}
}
