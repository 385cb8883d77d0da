/*
 * Stores values by key for one node and notifies the parameters bound to each key. Setting a value
 * or asking for a refresh calls each kept binding's parameter with the owner node, the key and the
 * binding name. It then rebuilds the form of each affected page once.
 */
package app.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.MainController;

public final class ValueStore {
    private SectionNode owner;
    private Map slots;

    public ValueStore(SectionNode n) {
        owner = n;
        slots = new HashMap();
    }

    public final Object getValue(String key) {
        Slot k;
        if ((k = (Slot) slots.get(key)) == null) {
            return null;
        }
        return k.value;
    }

    public final void setValue(String key, Object value) {
        Slot k = slotFor(key);
        k.value = value;
        notifySlot(key, k);
    }

    public final void notifyBindings(String key) {
        Slot k;
        if ((k = (Slot) slots.get(key)) != null) notifySlot(key, k);
    }

    private Slot slotFor(String key) {
        Slot k;
        if ((k = (Slot) slots.get(key)) == null) {
            slots.put(key, k = new Slot());
        }
        return k;
    }

    /**
     * Iterates a copy, so stale bindings can be removed mid-loop. A binding is dropped when its
     * page is not the current node, has no parent, is not a group object and is not the project
     * section. Other pages are collected in first-seen order, so each is reset only once even when
     * several bindings share it.
     */
    private void notifySlot(String key, Slot k) {
        SectionNode c = MainController.getInstance().getProject().getCurrentNode();

        if (k.bindings != null) {
            List list = new ArrayList(k.bindings);
            Set pages = new LinkedHashSet();
            Iterator i = list.iterator();
            while (i.hasNext()) {
                Binding b;
                SectionNode pp;
                // drop bindings whose page has been detached from the tree
                if (((pp = (b = (Binding) i.next()).param.getPage()) != c) && (pp.getParent()
                        == null) && !(pp instanceof CommObject) && !"sectionId.project".equals(pp.getKey())) {
                    k.bindings.remove(b);
                } else {
                    b.param.onParameterChanged(owner, key, b.name);
                    pages.add(pp);
                }
            }
            for (Iterator i2 = pages.iterator(); i2.hasNext();) {
                ((SectionNode) i2.next()).fireReset();
            }
        }
    }

    public final void addBinding(String key, com.jalrerio.knxview.config.model.params.Parameter p,
        String param) {
        Slot k;
        // Adding the same name and parameter twice keeps one binding, because Binding defines
        // equality on both.
        if ((k = slotFor(key)).bindings == null) {
            k.bindings = new LinkedHashSet();
        }
        k.bindings.add(new Binding(param, p));
    }

    /**
     * Drops values and bindings together.
     */
    public final void clear() {
        slots.clear();
    }
}
