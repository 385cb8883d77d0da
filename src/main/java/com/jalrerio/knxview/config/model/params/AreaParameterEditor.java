package com.jalrerio.knxview.config.model.params;

import javax.swing.JComponent;

import app.MainController;
import app.model.SectionNode;
import app.polygon.EditablePolygon;
import areaeditor.AreaEditorPanel;

/**
 * An editor that shows the {@link AreaEditorPanel} of the parent node of
 * the parameter's page.
 */
public final class AreaParameterEditor extends ParameterEditor {
    /**
     * The area editor.
     */
    private AreaEditorPanel panel;

    /**
     * Initialise this parameter editor.
     *
     * @param p the parameter for this editor.
     */
    AreaParameterEditor(ParameterArea p) {
        super(p);
    }

    /**
     * @see ParameterEditor#getComponent()
     */
    @Override
    public final JComponent getComponent() {
        // The panel is looked up on the first call and cached, so every later call returns the
        // same editor. The lookup uses the parent of the parameter's page, not the page itself.
        if (panel == null) {
            SectionNode parent = parameter.getPage();
            panel = MainController.getInstance()
                    .getAreaEditors().getAreaEditor((SectionNode) parent.getParent());
        }

        return panel;
    }

    /**
     * Update area editor content.
     */
    public final void updateArea() {
        // Goes through getComponent so that the panel is resolved before the first update, even if
        // it was never shown.
        AreaEditorPanel a = (AreaEditorPanel) getComponent();
        a.updateItem((EditablePolygon) parameter.value);
    }

    /**
     * @see ParameterEditor#getLayoutType()
     */
    @Override
    public final int getLayoutType() {
        // This is the same layout type that ImageEditor returns.
        return 2;
    }

    /**
     * @see ParameterEditor#getPreferredHeight()
     */
    @Override
    public final int getPreferredHeight() {
		// The height comes from the area editor, which is resolved first if needed.
		AreaEditorPanel a = (AreaEditorPanel) getComponent();
		return a.getPreferredHeight();
    }
}
