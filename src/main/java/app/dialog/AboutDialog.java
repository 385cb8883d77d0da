package app.dialog;

import com.jalrerio.knxview.config.AppInfo;
import com.jgoodies.forms.factories.ButtonBarFactory;

import app.AppConfig;
import app.i18n.Messages;
import net.pelraro.StringUtil;
import ui.Icons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public final class AboutDialog extends BaseDialog
{
    /**
     * Parses a line describing a "feature", which is then stored in {@link AppConfig}.
     * 
     * @param line  something like "name", "name=value" or "-name"
     * @return <code>true</code> if a feature definition was found in the line
     */
    static boolean parseFeatureLine(String line)
    {
        String featureName;

        // Trimming comes first, so a blank or whitespace-only line returns false and sets nothing.
        // The assignment keeps the trimmed text as the working name.
        if (StringUtil.isEmpty(featureName = line.trim()))
            return false;

        String featureValue;

        // A leading '-' clears the feature: the dash is dropped and the value becomes null. A bare
        // name gets value "1", so "-debug" gives ("debug", null) and "debug" gives ("debug", "1").
        if (featureName.charAt(0) == '-')
        {
            featureName  = featureName.substring(1);
            featureValue = null;
        }
        else
            featureValue = "1";

        int index;

        // Only the first '=' splits, and both sides are trimmed, so " a = b=c " becomes name "a"
        // with value "b=c". An explicit value overrides the dash rule, so "-a=5" stores "5".
        if ((index = featureName.indexOf('=')) != -1)
        {
            featureValue = featureName.substring(index + 1).trim();
            featureName  = featureName.substring(0, index).trim();
        }

        // An empty value after '=', as in "a=", becomes null, which gives the same result as the
        // dash form.
        if ("".equals(featureValue))
            featureValue = null;

        // Every non-blank line reaches this point and returns true, so callers that count
        // definitions count each such line.
        AppConfig.setProperty(featureName, featureValue);
        return true;
    }

    public AboutDialog(JFrame parent)
    {
        super(parent, Messages.translateOrDefault("aboutDialog.title"));

        // The actions are stored under names in the action map and bound through the window-wide
        // input map. The keys therefore work whichever child has focus, although no visible
        // control offers them.
        Action featureDialogAction  = new FeatureDialogAction(this);
        Action featureFileAction    = new FeatureFileAction(this, parent);
        KeyStroke featureDialogKey  = KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
        KeyStroke featureFileKey    = KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);

        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(featureDialogKey, "featureDialog");
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(featureFileKey, "featureFileDialog");
        getRootPane().getActionMap().put("featureDialog", featureDialogAction);
        getRootPane().getActionMap().put("featureFileDialog", featureFileAction);

        /* UI components */

        JLabel imageLabel    = new JLabel(Icons.aboutIcon);
        JEditorPane infoPane = StringUtil.createHtmlPane(new StringBuilder()
            .append("<html>")
            .append("<b>").append(AppInfo.name).append(" ").append(AppInfo.version).append("</b>").append("<br>")
            .append(Messages.translateOrDefault("app.description")).append("<br><br>")
            .append("<b><a href=\"#\">www.vendor.example").append("</a></b>").append("<br><br><br>")
            .append(Messages.format("app.copyright", AppInfo.copyrightHolder)).append("<br><br><br>")
            .append("<small>").append(Messages.format("app.date", AppInfo.buildDate)).append("</small>").append("<br>")
            .append("</html>")
            .toString());

        // The anchor's href is only "#"; the listener ignores it and opens a fixed page when the
        // link is activated.
        infoPane.addHyperlinkListener(new WebsiteLinkListener(this));
        infoPane.setBackground(Color.white);
        infoPane.setBorder(BorderFactory.createEmptyBorder(8, 16, 8, 16));

        // The button runs acceptAction, so closing through it marks the dialog as not cancelled;
        // BaseDialog's default validation always passes.
        JButton button;
        (button = new JButton(Messages.translateOrDefault("dialog.accept"))).addActionListener(acceptAction);

        JPanel controls;
        (controls = new JPanel()).setLayout(new BorderLayout());
        controls.setBackground(Color.white);
        controls.add(imageLabel, BorderLayout.WEST);
        controls.add(infoPane, BorderLayout.EAST);
        controls.add(new JSeparator(), BorderLayout.SOUTH);

        JPanel buttonPanel;
        (buttonPanel = ButtonBarFactory.buildCenteredBar(button)).setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JPanel panel;
        (panel = new JPanel()).setLayout(new BorderLayout());
        panel.add(controls, BorderLayout.NORTH);
        panel.add(buttonPanel, BorderLayout.SOUTH);

        // Escape runs cancelAction, which hides the dialog and leaves it marked cancelled.
        bindEscapeKey();
        getContentPane().add(panel);
        // pack must run before setLocationRelativeTo so that centring uses the final size.
        pack();

        setLocationRelativeTo(parent);
    }
}
