/*
 * Swing action that puts the panel's polygon editor into add mode. AreaEditorPanel.updateActions
 * enables it whenever a polygon is selected, even one with no points.
 */
package areaeditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class AddPointAction extends AbstractAction {
	private AreaEditorPanel owner;
	
	AddPointAction(AreaEditorPanel owner, String name, Icon icon) {
		super(name, icon);
		this.owner = owner;
	}
	
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		owner.imageView.setAddMode();
	}
}
