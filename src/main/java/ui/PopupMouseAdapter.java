/*
 * Mouse adapter base that sends double clicks to onDoubleClick and popup triggers to onPopup. It
 * checks both press and release because platforms differ in which of the two reports the popup
 * trigger.
 */
package ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class PopupMouseAdapter extends MouseAdapter {

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2) {
			onDoubleClick(e);
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		maybeShowPopup(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		maybeShowPopup(e);
	}

	private void maybeShowPopup(MouseEvent e) {
		if (e.isPopupTrigger()) {
			onPopup(e);
		}
	}

	protected void onDoubleClick(MouseEvent e) {}

	protected abstract void onPopup(MouseEvent e);
}
