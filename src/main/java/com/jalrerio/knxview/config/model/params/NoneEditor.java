package com.jalrerio.knxview.config.model.params;

import javax.swing.JComponent;

/**
 * An editor that has no visual presence.
 */
final class NoneEditor extends ParameterEditor {
    /**
     * Initialise this editor.
     *
     * @param parameter the parent parameter.
     */
    NoneEditor(Parameter parameter) {
        super(parameter);
    }

    /**
     * @see ParameterEditor#getComponent()
     */
    @Override
    public final JComponent getComponent() {
        // This editor has no widget, so callers must accept a null component.
        return null;
    }

    /**
     * @see ParameterEditor#getLayoutType()
     */
    @Override
    public final int getLayoutType() {
        return 4;
    }
}
