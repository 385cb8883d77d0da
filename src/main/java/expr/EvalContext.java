/*
 * Supplies the values behind names to expressions, from either a parameter's page or a section
 * node. When built with a parameter, it resolves variables, binds each property before reading it,
 * and binds globals through the open project. When built with a section node, properties are read
 * straight from that node and every variable yields null.
 */
package expr;

import app.MainController;
import app.model.SectionNode;
import app.model.SectionTree;
import com.jalrerio.knxview.config.model.params.Parameter;

public final class EvalContext implements Scope
{
    private Parameter params;
    private String name;
    private SectionNode source;

    public EvalContext(Parameter params, String name) {
        this.params = params;
        this.name = name;
    }

    public EvalContext(SectionNode source) {
        this.source = source;
    }

    @Override
    public final Object lookupVariable(String name) {
        if (params == null) {
            return null;
        }
        // instanceId is the only variable with a real value, which is the label of the parameter's
        // page; any other name comes back as the text $ followed by the name.
        if (name.equals("instanceId")) {
            SectionNode page = params.getPage();
            return page.getLabel();
        }
        return "$" + name;
    }

    @Override
    public final Object lookupProperty(String name) {
        SectionNode node;
        // The property is bound to this parameter and name before its value is read from the page.
        if (params != null) {
            node = params.getPage();
            node.bindValue(name, params, this.name);
        } else if (source != null) {
            node = source;
        } else {
            return null;
        }
        return node.getParamValue(name);
    }

    @Override
    public final Object lookupGlobal(String name) {
        SectionTree project = MainController.getInstance().getProject();
        return project.bindGlobal(name, params, this.name);
    }
}
