/*
 * Asks for one feature line in an input box and hands it to AboutDialog.parseFeatureLine. Cancel
 * returns null and changes nothing, and the parser ignores a blank entry.
 */
package app.dialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import app.i18n.Messages;

final class FeatureDialogAction extends AbstractAction
{
    private AboutDialog dialog;

    FeatureDialogAction(AboutDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        String input;

        if ((input = JOptionPane.showInputDialog(this.dialog,
                                                 Messages.translateOrDefault("aboutDialog.featureName"),
                                                 Messages.translateOrDefault("aboutDialog.features"),
                                                 JOptionPane.QUESTION_MESSAGE))
            != null)
            AboutDialog.parseFeatureLine(input);
    }
}
