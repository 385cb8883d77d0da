/*
 * Translates the page's alignment parameter into a numeric alignment on its layout preview
 * element. It does nothing while tree events are suppressed.
 */
package app;

import com.jalrerio.knxview.config.model.params.Parameter;
import com.jalrerio.knxview.config.model.params.ParameterLayoutPreview;

import app.model.SectionNode;

/**
 * Sets the layout alignment on the layout preview UI element.
 **/
final class LayoutAlignmentAction extends BaseSectionAction {
    LayoutAlignmentAction(MainController controller) {
        super(controller);
    }

    @Override
    public final void apply(Parameter param) {
        ParameterLayoutPreview preview;
        SectionNode root;
        int align;
        String alignText = (String)param.getValue();
        // The five names map to 0 through 4 in the order fixed, center, stretch-h, stretch-v and
        // stretch-both; any other value, including null, returns without a change.
        if ("fixed".equals(alignText)) {
            align = 0;
        } else if ("center".equals(alignText)) {
            align = 1;
        } else if ("stretch-h".equals(alignText)) {
            align = 2;
        } else if ("stretch-v".equals(alignText)) {
            align = 3;
        } else if ("stretch-both".equals(alignText)) {
            align = 4;
        } else {
            return;
        }
        root = param.getPage();
        // A page without a layoutPreview parameter is ignored.
        if ((preview = (ParameterLayoutPreview)root.getParam("layoutPreview")) != null) {
            preview.setAlignment(align);
        }
    }
}
