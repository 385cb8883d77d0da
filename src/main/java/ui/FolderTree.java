/*
 * Single-selection JTree that uses large-model mode, a custom cell renderer and a will-expand
 * listener. It can expand or collapse the whole tree recursively and supports autoscrolling during
 * drag-and-drop. The two Autoscroll methods share a 15-pixel margin: the insets mark a band of
 * that width inside each visible edge, and autoscroll shifts the visible rectangle so the cursor
 * ends up that far inside the view.
 */
package ui;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;

import javax.swing.Action;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import app.i18n.Messages;

public final class FolderTree extends JTree implements Autoscroll {
    
    public FolderTree() {
        // The tree starts with no model, so one must be set before setAllExpanded reads the
        // model's root.
        super((TreeModel) null);
        
        //This one works better with large models
        setLargeModel(true);
        
        //Single selection mode
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        
        addTreeWillExpandListener(new FolderTreeExpandListener(this));
        //Set custom cell renderer
        setCellRenderer(new NodeCellRenderer());
    }
    
    public final void setAllExpanded(boolean expanded) {
        TreePath path = new TreePath(getModel().getRoot());
        setExpandedRecursive(path, expanded);
    }
    
    /**
     * Visits every node reachable from parent, children before the node itself, so the cost grows
     * with the whole subtree.
     */
    private void setExpandedRecursive(TreePath parent, boolean expanded) {
        TreeModel model = getModel();
        Object node = parent.getLastPathComponent();
        
        //First traverse the path
        int count = model.getChildCount(node);
        for (int i = 0; i < count; i++) {
            Object child = model.getChild(node, i);
            TreePath childPath = parent.pathByAddingChild(child);
            setExpandedRecursive(childPath, expanded);
        }
        
        //Then do the current node
        if (expanded) {
            expandPath(parent);
        }
        else {
            collapsePath(parent);
        }
    }
    
    public final Action createExpandAction(boolean expanded) {
        String key = expanded ? "action.expand" : "action.collapse";
        String name = Messages.translateOrDefault(key);
        return new TreeExpandAction(this, name, expanded);
    }
  
    @Override
    public final void autoscroll(Point cursor) {
        // Same margin as getAutoscrollInsets, so the scroll trigger band and the scroll step
        // agree.
        int margin = 15;
        
        //Start from the visible area
        Rectangle rect = getVisibleRect();
        
        //Horizontal axis
        if (cursor.x < rect.x + margin) rect.x = cursor.x - margin;
        else if (cursor.x > rect.x + rect.width - margin) {
            // Example: visible x=100, width=200, cursor x=295 (past 285) gives
            // rect.x=295+15-200=110, so the view moves 10 pixels right and the cursor sits 15
            // pixels inside the new right edge.
            rect.x = cursor.x + (margin - rect.width);
        }
        
        //Vertical axis
        if (cursor.y < rect.y + margin) rect.y = cursor.y - margin;
        else if (cursor.y > rect.y + rect.height - margin) {
            rect.y = cursor.y + (margin - rect.height);
        }
        
        //Scroll the area to visible
        scrollRectToVisible(rect);
    }

    @Override
    public final Insets getAutoscrollInsets() {
        int margin = 15;
        Rectangle rect = getBounds();
        Rectangle rect2 = getVisibleRect();
        int top = rect2.y + margin;
        int left = rect2.x + margin;
        // Insets are measured from the full bounds. Example: height 1000 with the view at y=300,
        // height 200 gives top 315 and bottom 1000-200-300+15=515, so the bands lie 15 pixels
        // inside the visible top and bottom edges.
        int bottom = rect.height - rect2.height - rect2.y + margin;
        int right = rect.width - rect2.width - rect2.x + margin;
        return new Insets(top, left, bottom, right);
    }
}
