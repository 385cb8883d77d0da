/*
 * Zooms the editor in by one step, then re-evaluates both zoom buttons, so zoom in turns off once
 * the zoom is no longer below 10.
 */
package areaeditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class ZoomInAction extends AbstractAction {
	private AreaEditorPanel owner;

	ZoomInAction(AreaEditorPanel owner, String name, Icon icon) {
		super(name, icon);
		this.owner = owner;
	}
	
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		owner.imageView.zoomBySteps(1);
		owner.updateZoomActions();
	}
}
