/*
 * JSplitPane subclass that adds no behavior of its own.
 */
package ui;

import javax.swing.JSplitPane;

public final class SplitPane extends JSplitPane {
}
