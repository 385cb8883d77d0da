/*
 * A Swing tree node built from a section definition, holding its translated label, its resolved
 * parameters by name and its group objects. Group objects are kept in a sorted list and a name map
 * and are inserted after the ordinary children, so the plain nodes come first and the group
 * objects last. Tree changes go through the main controller's project, which updates the tree
 * model. Listeners are told when the title changes or the form must be rebuilt, and a ValueStore
 * links stored values to the parameters that react to them.
 */
package app.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.tree.DefaultMutableTreeNode;

import app.MainController;
import app.i18n.Messages;
import xmlmodel.ConfigModel;
import xmlmodel.ObjectSection;
import xmlmodel.Parameter;
import xmlmodel.Section;

/**
 * A node in the configuration tree.
 */
public class SectionNode extends DefaultMutableTreeNode {
    private String label;
    private Section definition;
    private ValueStore values;
    private String alias;

    private List listeners;
    /**
     * Cached 1-based position; -1 means it has not been computed yet or was reset by resetIndex.
     */
    private int position;

    /**
     * Group objects by label in TreeMap order; ordinary children are not in it.
     */
    private Map childrenByName;
    /**
     * Group objects in their natural order; its size is the number of trailing children that are
     * group objects.
     */
    private List entries;

    /* parameters by name */
    private Map params;

    /**
     * The label falls back from the definition label to its type and then goes through
     * translation. Parameters are resolved and stored in definition order, with a later one
     * replacing an earlier one of the same name. Each object section becomes a group object added
     * through the project, so a project must already exist.
     */
    public SectionNode(Section s) {
        position = -1;
        childrenByName = new TreeMap();
        entries = new ArrayList();
        params = new LinkedHashMap(0);
        listeners = new ArrayList(0);
        this.definition = s;

        label = definition.getLabel();
        if (label == null) {
            label = definition.getType();
        }
        label = Messages.translateOrDefault(label);

        values = new ValueStore(this);

        final ConfigModel factory = definition.getModel();

        for (final Parameter p : (List<Parameter>) definition.getParameters()) {
            final com.jalrerio.knxview.config.model.params.Parameter r =
                factory.resolveParameter(this, p);
            params.put(r.getName(), r);
        }
        for (final ObjectSection o : (List<ObjectSection>) definition.getObjects()) {
            addEntry(new CommObject(o));
        }
    }

    public final String getName() {
        return definition.getLabel();
    }

    /**
     * Return the type of this node.
     */
    public final String getKey() {
        return definition.getType();
    }

    public final ConfigModel getFactory() {
        return definition.getModel();
    }

    public final boolean hasNamedChildren() {
        return !childrenByName.isEmpty() ? true : false;
    }

    public final Map<String, SectionNode> getChildrenByName() {
        return childrenByName;
    }

    /**
     * Return a Group Object (a subnode) of this Node by its name.
     * 
     * @param name the name of the subnode.
     * @return the Group Object.
     */
    public final CommObject getChild(String name) {
        return (CommObject) childrenByName.get(name);
    }

    /**
     * Return a list of subnodes whose name starts with the specified prefix.
     * 
     * @param prefix the name prefix to match.
     * @return list of Group Objects.
     */
    public final List<CommObject> findByPrefix(String prefix) {
        // Matches against definition labels rather than translated labels; results follow the
        // map's sorted key order.
        List list = new ArrayList();
        Iterator it = childrenByName.values().iterator();
        SectionNode n;
        while (it.hasNext()) {
            n = (CommObject) it.next();
            if (n.definition.getLabel().startsWith(prefix)) list.add(n);
        }
        return list;
    }

    public final Map<String, SectionNode> getChildMap() {
        // Keyed by section type, so a later child of the same type replaces an earlier one in the
        // map but keeps the first one's place in the order.
        Map map = new LinkedHashMap();
        SectionNode n;
        Enumeration e = children();
        while (e.hasMoreElements()) {
            n = (SectionNode) e.nextElement();
            map.put(n.definition.getType(), n);
        }
        return map;
    }

    /**
     * Return the 1-based position of this node among its parent's children.
     * 
     * @return position of the node.
     */
    public final int getPosition() {
        // Computed lazily and cached. When computed, it also writes instanceIndex as the 1-based
        // position and internalIndex as the 0-based position, so the third child sets 3 and 2. A
        // node without a parent keeps -1.
        if ((position == -1) && (parent != null)) {
            position = parent.getIndex(this) + 1;
            setParamValue("instanceIndex", Integer.valueOf(position));
            setParamValue("internalIndex",
                Integer.valueOf(position - 1));
        }
        return position;
    }

    /**
     * Return the user friendly name of the node.
     * 
     * @return the node's label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets the value of the label.
     * @param value : new label
     */
    public final void setLabel(String value) {
        label = value;
        MainController.getInstance().getProject().getTreeModel().nodeChanged(this);
        fireChanged();
    }

    public final Section getInsertableSection() {
        return definition.getInsertableSection();
    }

    /**
     * Return the number of children, group objects excluded.
     * 
     * @return number of children.
     */
    public final int getNodeChildCount() {
        // Relies on group objects being counted among the tree children.
        return getChildCount() - entries.size();
    }

    public final Iterable<SectionNode> iterateChildren() {
        return new Iterable() {
            public Iterator iterator() {
                Enumeration ne = children();
                return new NodeIterator(SectionNode.this, ne);
            }
        };
    }

    public final boolean hasChildren() {
        return ((children != null) && (children.size() > 0)) ? true : false;
    }

    public final void clearChildren() {
        if (children != null) {
            // Iterates a snapshot array, so the loop is unaffected if removal alters the live
            // children list.
            Object c[] = children.toArray();
            for (Object element : c) {
                removeChild((SectionNode) element);
            }
        }
    }

    public final void clearNodes() {
        if (children != null) {
            Object c[] = children.toArray();
            for (Object element : c) {
                // Keeps group objects and removes only ordinary children.
                if (!(element instanceof CommObject)) {
                    removeChild((SectionNode) element);
                }
            }
        }
    }

    public final void addEntry(CommObject go) {
        // Binary search on the sorted list finds either an equal object, which is ignored, or the
        // insertion point. The tree position adds the count of ordinary children, computed before
        // the list grows. With two ordinary children and objects [a, c], inserting b gives
        // insertion point 1 and tree position 3.
        int entryIndex = Collections.binarySearch(entries, go);
        if (entryIndex < 0) {
            entryIndex = -(entryIndex + 1);
            final int pos = entryIndex + getNodeChildCount();
            entries.add(entryIndex, go);
            childrenByName.put(((SectionNode) go).definition.getLabel(), go);
            MainController.getInstance().getProject().insertNode(this, go, pos);
        } else {
            return;
        }
    }

    public final void removeChild(SectionNode child) {
        // Group objects are also dropped from the sorted list and the name map, so later counts
        // and binary searches stay in line with the tree.
        if (child instanceof CommObject) {
            entries.remove(child);
            if (childrenByName.containsValue(child)) {
                childrenByName.remove(child.definition.getLabel());
            }
        }
        MainController.getInstance().getProject().removeNode(child);
    }

    public void invalidateAll() {
        Enumeration e = children();
        while (e.hasMoreElements()) {
            ((SectionNode) e.nextElement()).invalidateAll();
        }
    }

    public final void resetSelf() {
        fireReset();
    }

    public final void resetTree() {
        // Resets only this node's form, but clears the cached positions of all direct children so
        // their titles and index parameters are recomputed.
        fireReset();
        Enumeration e = children();
        while (e.hasMoreElements()) {
            ((SectionNode) e.nextElement()).resetIndex();
        }
    }

    public final void resetIndex() {
        position = -1;
        fireChanged();
    }

    public final void fireChanged() {
        for (ChangeListener cl : (List<ChangeListener>) listeners) {
            cl.refreshTitle();
        }
    }

    public final void fireReset() {
        for (ChangeListener cl : (List<ChangeListener>) listeners) {
            cl.rebuildForm();
        }
    }

    public final boolean isIndexed() {
        return definition.isInsertable();
    }

    public final int getObjectIndex() {
        return definition.getIndex();
    }

    public String toString() {
        // Insertable nodes under a parent show a bracketed alias or position before the label, for
        // example "[3] Output". This calls getPosition and so may set the index parameters.
        if (parent != null && definition.isInsertable()) {
            return new StringBuilder()
                .append("[")
                .append(alias != null ? alias : String.valueOf(getPosition())).append("] ")
                .append(label).toString();
        }
        return label;
    }

    public final String getAlias() {
        return alias;
    }

    public final void setAlias(String value) {
        alias = value;
    }

    public final int getParamCount() {
        return params.size();
    }

    public final com.jalrerio.knxview.config.model.params.Parameter getParam(String name) {
        return (com.jalrerio.knxview.config.model.params.Parameter) params.get(name);
    }

    public final Object getParamValue(String name) {
        com.jalrerio.knxview.config.model.params.Parameter k;
        if ((k = (com.jalrerio.knxview.config.model.params.Parameter) params.get(name))
            == null) {
            return null;
        }
        return k.getValue();
    }

    public final void setParamValue(String name, Object value) {
        com.jalrerio.knxview.config.model.params.Parameter k;
        // Unknown names are silently ignored.
        if ((k = (com.jalrerio.knxview.config.model.params.Parameter) params.get(name))
            != null) {
            k.setValue(value);
        }
    }

    public final Iterable getParams() {
        return params.values();
    }

    public final void addListener(ChangeListener l) {
        listeners.add(l);
    }

    public final void removeListener(ChangeListener l) {
        listeners.remove(l);
    }

    public final void bindValue(String key,
        com.jalrerio.knxview.config.model.params.Parameter p, String param) {
        // Registers parameter p to be told, under the name param, when this node's value for key
        // changes.
        values.addBinding(key, p, param);
    }

    public final void refreshValue(String key) {
        // Notifies the bindings of key again without changing its value; nothing happens if no
        // slot exists.
        values.notifyBindings(key);
    }
}
