/*
 * Opens the activation web page when a link in the license text is clicked, appending the system
 * id given at construction to a translated base address and passing the result to the browser
 * launcher.
 */
package app.dialog;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import app.swing.BrowserLauncher;
import app.i18n.Messages;

final class ActivationLinkListener implements HyperlinkListener
{
    private String systemId;


    ActivationLinkListener(LicenseDialog owner, String systemId)
    {
        this.systemId = systemId;
    }


    @Override
    public final void hyperlinkUpdate(HyperlinkEvent evt)
    {
        if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            String url = Messages.translateOrDefault("license.activationUrl");
            BrowserLauncher.openUrl(url + systemId);
        }
    }
}
