/*
 * Asks which parts of a project to keep, with one checkbox each for general data, timers and
 * scenes, all unchecked at first. The checkboxes are stacked in one column above centred accept
 * and cancel buttons. When the dialog is done, the caller checks isCancelled and reads the choice
 * from getKeepOptions, which maps each ticked box to its KeepOption.
 */
package app.dialog;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.EnumSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRootPane;

import app.KeepOption;
import app.i18n.Messages;
import app.model.SectionTree;

/**
 * Dialog for KeepOptions, to prompt the user about what kind of data to keep.
 */
public final class ProjectKeepOptionsDialog extends BaseDialog
{
    private JCheckBox generalCheckBox;
    private JCheckBox timersCheckBox;
    private JCheckBox scenesCheckBox;


    public ProjectKeepOptionsDialog(Frame parent, SectionTree node)
    {
        super(parent, Messages.translateOrDefault("upload.project.show_options.title"));

        generalCheckBox = new JCheckBox(
            Messages.translateOrDefault("upload.project.keep.general"));
        timersCheckBox = new JCheckBox(
            Messages.translateOrDefault("upload.project.keep.timers"));
        scenesCheckBox = new JCheckBox(
            Messages.translateOrDefault("upload.project.keep.scenes"));

        FormLayout layout = new FormLayout("fill:pref:grow", "");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.append(generalCheckBox);
        builder.append(timersCheckBox);
        builder.append(scenesCheckBox);

        JButton acceptButton = new JButton(
            Messages.translateOrDefault("dialog.accept"));
        acceptButton.addActionListener(acceptAction);
        JButton cancelButton = new JButton(
            Messages.translateOrDefault("dialog.cancel"));
        cancelButton.addActionListener(cancelAction);

        JPanel buttonBar = ButtonBarFactory.buildCenteredBar(acceptButton,
            cancelButton);

        JRootPane rootPane = getRootPane();
        rootPane.setLayout(new BorderLayout(0, 20));
        // Side margins of 25 rather than the 10 used by the other dialogs here.
        rootPane.setBorder(BorderFactory.createEmptyBorder(10, 25, 10, 25));
        rootPane.add(builder.getPanel(), BorderLayout.CENTER);
        rootPane.add(buttonBar, BorderLayout.SOUTH);
        rootPane.setDefaultButton(acceptButton);
        bindEscapeKey();
    }


    @Override
    public final boolean isCancelled()
    {
        // Returns the cancelled field inherited from BaseDialog unchanged.
        return cancelled;
    }


    public final EnumSet getKeepOptions()
    {
        // Starts empty, so a dialog with no box ticked yields an empty set. For example, ticking
        // general and scenes gives KEEP_GENERAL and KEEP_SCENES.
        EnumSet set = EnumSet.noneOf(KeepOption.class);
        if (generalCheckBox.isSelected()) set.add(KeepOption.KEEP_GENERAL);
        if (timersCheckBox.isSelected()) set.add(KeepOption.KEEP_TIMERS);
        if (scenesCheckBox.isSelected()) set.add(KeepOption.KEEP_SCENES);
        return set;
    }
}
