package ui;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import app.util.StringUtil;

abstract class BaseAction extends AbstractAction {

	BaseAction(String propKey) {
		StringUtil.initAction(this, propKey);
	}
	
	BaseAction(String propKey, Icon icon) {
		this(propKey);
		putValue(SMALL_ICON, icon);
	}
}
