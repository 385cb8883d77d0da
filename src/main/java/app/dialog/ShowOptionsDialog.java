/*
 * Adds one checkbox to the HTTP dialog's form, asking whether to show project options, and exposes
 * its state through isShowOptionsSelected. initComponents creates the box before buildForm places
 * it.
 */
package app.dialog;

import com.jgoodies.forms.builder.DefaultFormBuilder;

import java.awt.Frame;

import javax.swing.JCheckBox;

import app.i18n.Messages;

public final class ShowOptionsDialog extends HttpDialog
{
    private JCheckBox showOptionsCheckBox;


    public ShowOptionsDialog(Frame parent, String title)
    {
        super(parent, title);
    }


    @Override
    protected final void initComponents()
    {
        super.initComponents();

        showOptionsCheckBox = new JCheckBox(
            Messages.translateOrDefault("upload.project.show_options"));
    }


    @Override
    protected final void buildForm(DefaultFormBuilder builder)
    {
        super.buildForm(builder);

        // Starts a new line with a related-gap row, so the checkbox sits a little below the
        // inherited fields. The empty label keeps it in the field column.
        builder.nextLine();
        builder.appendRelatedComponentsGapRow();
        builder.nextLine();
        builder.append("", showOptionsCheckBox);
    }


    public final boolean isShowOptionsSelected()
    {
        return showOptionsCheckBox.isSelected();
    }
}
