package com.jalrerio.knxview.config.model.params;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;

import app.platform.Platform;
import ui.ReadOnlyMapHolder;

/**
 * A button showing the icon of the parameter's value.
 */
final class IconEditor extends ParameterEditor {
	/**
	 * The button.
	 */
	private final JButton button;

	/**
	 * The icon set for this editor.
	 */
	final ReadOnlyMapHolder iconSet;

	/**
	 * Initialise this editor.
	 *
	 * @param parameter the parent parameter.
	 */
	IconEditor(ParameterIcon parameter) {
		super(parameter);
		String name = parameter.definition.getIconset();
		// A definition without an icon set uses the "components" set.
		if (name == null) {
			name = "components";
		}

		// The set is resolved once here, so changing the definition later has no effect on this
		// editor.
		iconSet = Platform.getIconSet(name);
		this.button = new JButton();
		this.button.setMargin(new Insets(4, 4, 4, 4));
		this.button.addActionListener(new IconClickListener(this, parameter));
	}

	/**
	 * @see ParameterEditor#getComponent()
	 */
	@Override
	public final JComponent getComponent() {
		return this.button;
	}

	/**
	 * Show the icon for the given value, resolving an icon alias first.
	 */
	@Override
	public final void updateValue(Object o) {
		// The value must be non-null for toString. A known alias replaces the key; otherwise the
		// value itself is the key.
		String alias = Platform.lookupIconAlias(o.toString());
		if (alias != null) {
			o = alias;
		}
		Icon icon = (Icon) iconSet.getMap().get(o);
		button.setIcon(icon);
	}
}
