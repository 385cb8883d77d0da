/*
 * Adds, relabels or removes the input section for one channel of a page when the channel's input
 * type parameter changes. Children are kept in ascending "channel" order, and the scan both finds
 * an existing child and computes the insertion point for a new one. It is inactive while tree
 * events are suppressed, and it always finishes by passing the child and parameter to the
 * project's NTC channel update.
 */
package app;

import com.jalrerio.knxview.config.model.params.Parameter;

import app.i18n.Messages;
import app.model.SectionNode;

final class InputChannelAction extends BaseSectionAction {
	private MainController owner;

	InputChannelAction(MainController controller) {
		super(controller);
		owner = controller;
	}

	@Override
	public final void apply(Parameter param) {
		Object object;
		if ((object = param.getValue()) == null) {
			// A null value leaves the children untouched and skips the NTC update.
			return;
		}
		SectionNode root;
		String paramName;
		SectionNode child;
		int normalizedChannel;
		int channelIndex;
		root = param.getPage();
		paramName = param.getName();
		// the last character of the parameter name is the channel digit
		normalizedChannel = (paramName.charAt(paramName.length() - 1)) - 48;
		child = null;
		channelIndex = 0;
		for (SectionNode sibling : (Iterable<SectionNode>) root.iterateChildren()) {
			int siblingChannel;
			if ((siblingChannel = Integer.parseInt((String)sibling.getParamValue("channel"))) == normalizedChannel) {
				child = sibling;
				break;
			}
			// The scan stops at the first larger channel, so channelIndex is where a new child
			// keeps the order; with channels 0 and 4 and channel 2, the scan stops at 4 with
			// channelIndex 1.
			if (siblingChannel > normalizedChannel) {
				break;
			}
			++channelIndex;
		}
		// "none" removes the channel's section; any other value creates it if needed and sets its
		// label and type.
		if ("none".equals(object)) {
			if (child != null) {
				owner.project.removeSection(child);
			}
		} else {
			if (child == null) {
				child = owner.model.resolveSections("sectionId.input");
				(child).setParamValue("channel", Integer.toString(normalizedChannel));
				owner.project.insertNode(root, child, channelIndex);
				owner.project.getSectionCounts().add(child);
			}
			(child).setLabel(Messages.format("sectionId.input", Integer.valueOf(normalizedChannel + 1), Messages.translateOrDefault(("sectionId.input." + param.getValue()))));
			(child).setParamValue("type", param.getValue());
		}
		// Child is null here when "none" found no section, and it still refers to the removed
		// section after a removal.
		owner.project.updateNtcChannel(child, param);
	}
}
