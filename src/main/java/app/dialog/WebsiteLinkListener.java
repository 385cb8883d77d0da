package app.dialog;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import app.swing.BrowserLauncher;

/**
 * Opens a fixed web page in the system browser when the about text's link is clicked. Only
 * ACTIVATED events count, so hovering does nothing.
 */
final class WebsiteLinkListener implements HyperlinkListener
{
    WebsiteLinkListener(AboutDialog dialog)
    {
    }

    @Override
    public final void hyperlinkUpdate(HyperlinkEvent e)
    {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
            BrowserLauncher.openUrl("http://www.vendor.example/"); 
    }
}
