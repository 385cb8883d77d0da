/*
 * Base action whose properties are configured from a property key by StringUtil.configureAction,
 * optionally adding a small icon.
 */
package ui;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import net.pelraro.StringUtil;

abstract class BaseAction extends AbstractAction {

	BaseAction(String propKey) {
		StringUtil.configureAction(this, propKey);
	}
	
	BaseAction(String propKey, Icon icon) {
		this(propKey);
		putValue(SMALL_ICON, icon);
	}
}
