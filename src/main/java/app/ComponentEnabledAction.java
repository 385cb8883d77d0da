/*
 * Adds or removes the component section at one position of a page when its component flag changes,
 * then updates the matching cell of the page's layout preview. Child sections are kept in
 * ascending alias order, and the alias is the 1-based position. The scan both finds an existing
 * child and computes where a new one goes. Like every BaseSectionAction, it does nothing while
 * tree events are suppressed.
 */
package app;

import com.jalrerio.knxview.config.model.params.Parameter;
import com.jalrerio.knxview.config.model.params.ParameterLayoutPreview;

import app.i18n.Messages;
import app.model.SectionNode;

/**
 * Adds or removes the component at one position of a page (parameters "component0" to "component7"; a new
 * one is an indicator) and updates the layout preview.
 */

final class ComponentEnabledAction extends BaseSectionAction {
    private MainController owner;

    ComponentEnabledAction(MainController controller) {
        super(controller);
        owner = controller;
    }

    @Override
    public final void apply(Parameter param) {
        SectionNode root;
        String paramName;
        int index, position;
        boolean enabled;
        index = 0;
        root = param.getPage();
        enabled = ((Boolean) param.getValue()).booleanValue();
        SectionNode matchingNode;

        // Disabling on a page with no components returns early, so the preview cell is not touched
        // either.
        if (!enabled && !root.hasChildren()) {
            return;
        }

        matchingNode = null;
        paramName = param.getName();
        // the last character of the parameter name is the position digit
        position = (paramName.charAt(paramName.length() - 1)) - 48;
        for (SectionNode child : (Iterable<SectionNode>) root.iterateChildren()) {
            int childPosition;
            // The alias is 1-based, so alias "4" matches position 3.
            childPosition = Integer.parseInt(child.getAlias()) - 1;
            if (childPosition == position) {
                matchingNode = child;
                break;
            }
            // The scan relies on the children being sorted and stops at the first larger position,
            // so index ends as the insertion point; with aliases 1, 2 and 5 and position 3, the
            // scan stops at alias 5 with index 2.
            if (childPosition > position) {
                break;
            }
            ++index;
        }
        if (!enabled) {
            if (matchingNode != null) {
                owner.project.removeSection(matchingNode);
            }
        } else {
            if (matchingNode == null) {
                matchingNode = owner.model.resolveSections("componentId.indicator");
                matchingNode.setAlias(Integer.toString(position + 1));
                matchingNode.setParamValue("name", Messages.translateOrDefault("sectionId.component"));
                owner.project.insertNode(root, matchingNode, index);
                // Newly created sections are registered in the project's section counts.
                owner.project.getSectionCounts().add(matchingNode);
            }
        }
        ParameterLayoutPreview layoutPreview;
        layoutPreview = (ParameterLayoutPreview)root.getParam("layoutPreview");
        // The cell is updated even when disabling found no matching node.
        layoutPreview.setCell(position, enabled);
    }
}
