/*
 * Adapts an Enumeration of tree children to a read-only Iterator, so a node's children can be used
 * in for-each loops; remove always throws UnsupportedOperationException.
 */
package app.model;

import java.util.Enumeration;
import java.util.Iterator;

final class NodeIterator implements Iterator {
    private Enumeration enumeration;

    NodeIterator(SectionNode node, Enumeration en) {
        enumeration = en;
    }

    public final boolean hasNext() {
        return enumeration.hasMoreElements();
    }

    public final void remove() {
        throw new UnsupportedOperationException();
    }

    public final Object next() {
        return enumeration.nextElement();
    }
}
