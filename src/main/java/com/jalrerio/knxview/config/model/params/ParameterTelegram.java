package com.jalrerio.knxview.config.model.params;

import app.format.TelegramField;
import app.model.SectionNode;

/**
 * A text box containing a telegram value.
 */
public class ParameterTelegram extends ParameterText {

	/**
	 * Returns the editor for this telegram parameter.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#createEditor()
	 */
	@Override
	protected final ParameterEditor createEditor() {
		TelegramParameterEditor editor = new TelegramParameterEditor(this);
		SectionNode page = getPage();
		String dpt = (String)page.getParamValue("dpt");
		// Without a "dpt" value on the page, the field keeps its own setting. The cast holds
		// because TelegramParameterEditor builds a TelegramField.
		if (dpt != null) {
			((TelegramField)editor.getComponent()).setDpt(dpt);
		}
		return editor;
	}	
	
	
	/**
	 * Returns the initial value of this telegram parameter.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#getDefaultValue()
	 */
	@Override
	protected final Object getDefaultValue() {
		// An Integer, unlike the empty string used by ParameterText.
		return 0;
	}	
}
