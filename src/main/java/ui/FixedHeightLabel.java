/*
 * Label whose preferred width is the normal JLabel width for its text but whose preferred height
 * is always the value fixed at construction.
 */
package ui;

import java.awt.Dimension;

import javax.swing.JLabel;

final class FixedHeightLabel extends JLabel {

	private int h;

	FixedHeightLabel(final ParameterPanel paramPanel, final String text, final int height) {
		super(text);
		this.h= height;
	}

	@Override
	public final Dimension getPreferredSize() {
		Dimension dim= super.getPreferredSize();
		return new Dimension((int)dim.getWidth(), this.h);
	}

}
