/*
 * Lets the user pick a features file, parses each line with AboutDialog.parseFeatureLine and
 * reports how many lines defined a feature. Missing files and read errors are shown in message
 * boxes, and the finally block closes the reader whatever happens.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import app.i18n.Messages;
import ui.Dialogs;

final class FeatureFileAction extends AbstractAction
{
    private JFrame        frame;
    private AboutDialog dialog;

    FeatureFileAction(AboutDialog dialog, JFrame frame)
    {
        this.dialog = dialog;
        this.frame  = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        BufferedReader  reader  = null;
        File        file;

        // A null result means the chooser was cancelled, and nothing is shown.
        if ((file = Dialogs.chooseOpenFile(frame, "features")) != null)
        {
            if (!file.exists())
            {
                Dialogs.showError(frame, Messages.translateOrDefault("aboutDialog.featureFile.fileNotFound"));
                return;
            }

            try
            {
                int count = 0;

                // ISO-8859-1 maps each byte to one character, so decoding itself cannot fail.
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "iso-8859-1"));

                // Blank lines return false and are not counted, so a file with "a", "" and "-b"
                // reports 2.
                for (String line; (line = reader.readLine()) != null; )
                    if (AboutDialog.parseFeatureLine(line))
                        ++count;

                Dialogs.showInfo(frame, Messages.format("aboutDialog.featureFile.summary", count));
            }
            catch (IOException exception)
            {
                // A failure part-way through leaves the features from earlier lines applied.
                Dialogs.showError(frame, Messages.translateOrDefault("aboutDialog.featureFile.ioError"));
            }
            finally
            {
                if (reader != null)
                    try { reader.close(); }
                    catch (IOException ignored) {}
            }
        }
    }
}
