package app;

import com.jalrerio.knxview.config.model.params.Parameter;
import com.jalrerio.knxview.config.model.params.ParameterLayoutPreview;

import app.i18n.Messages;
import app.model.ConfigNode2;

/**
 * Enables / disables the channel indicator sections and updates the layout preview.
 */

final class IndicatorCountAction extends BaseSectionAction {
    private MainController owner;

    IndicatorCountAction(MainController controller) {
        super(controller);
        owner = controller;
    }

    @Override
    public final void apply(Parameter param) {
        ConfigNode2 root;
        String paramName;
        int channelValue, channelKey;
        boolean invert;
        channelValue = 0;
        root = (ConfigNode2)param.getPage();
        invert = ((Boolean) param.getValue()).booleanValue();
        ConfigNode2 matchingNode;
        ConfigNode2 childNode;

        if (!invert && !root.hasChildren()) {
            return;
        }

        matchingNode = null;
        paramName = param.getName();
        // the last character of the parameter name is the channel digit
        channelKey = (paramName.charAt(paramName.length() - 1)) - 48;
        for (ConfigNode2 child : (Iterable<ConfigNode2>) root.iterateChildren()) {
            int childChannel;
            childChannel = Integer.parseInt((childNode = child).getAlias()) - 1;
            if (childChannel == channelKey) {
                matchingNode = childNode;
                break;
            }
            if (childChannel > channelKey) {
                break;
            }
            ++channelValue;
        }
        if (!invert) {
            if (matchingNode != null) {
                owner.project.removeSection(matchingNode);
            }
        } else {
            if (matchingNode == null) {
                matchingNode = owner.model.resolveSections("componentId.indicator");
                matchingNode.setAlias(Integer.toString(channelKey + 1));
                matchingNode.setParamValue("name", Messages.translateOrDefault("sectionId.component"));
                owner.project.insertNode(root, matchingNode, channelValue);
                owner.project.getSectionCounts().add(matchingNode);
            }
        }
        ParameterLayoutPreview layoutPreview;
        layoutPreview = (ParameterLayoutPreview)root.getParam("layoutPreview");
        layoutPreview.setCell(channelKey, invert);
    }
}
