/*
 * Action behind the show-all check box. Each click calls toggleShowAll, which copies the box's
 * selected state into the editor and repaints it.
 */
package areaeditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ShowAllAction extends AbstractAction {

	private AreaEditorPanel owner;
	
	ShowAllAction(AreaEditorPanel owner, String name) {
		super(name);
		this.owner = owner;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		owner.toggleShowAll();
	}

}
