/*
 * Receives node events: refreshTitle from fireChanged and rebuildForm from fireReset.
 */
package app.model;

public interface ChangeListener {
    void refreshTitle();

    void rebuildForm();
}
