/*
 * Tree renderer that gives each node, cast to SectionNode, its own icon. It also dims the
 * selection when the tree lacks focus: a focused selection uses the look-and-feel's tree selection
 * background, and an unfocused one uses the system control color with normal text.
 */
package ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

import app.model.SectionNode;

final class NodeCellRenderer extends DefaultTreeCellRenderer {
    private Color selectionColor;
    
    NodeCellRenderer() {
        // Read once when the renderer is built, so a later look-and-feel change does not reach
        // existing renderers.
        selectionColor = UIManager.getColor("Tree.selectionBackground");
    }

    @Override
    public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        //Assign custom icon for the node
        setIcon(Icons.getNodeIcon((SectionNode) value));
        
        // One renderer component draws every cell, so the selection background is set again on
        // each selected call.
        if (sel) {
            //Without focus, keep the normal text color
            if (!hasFocus) {
                setForeground(SystemColor.textText);
            }
            
            //Selection color depends on the focus
            Color color = hasFocus ? selectionColor : SystemColor.control;
            setBackgroundSelectionColor(color);
        }
        
        return this;
    }
}
