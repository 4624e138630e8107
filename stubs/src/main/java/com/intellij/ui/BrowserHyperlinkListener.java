// Stand-in of the host platform: opens the links clicked in an HTML pane in the system's browser.
package com.intellij.ui;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import java.awt.Desktop;

public class BrowserHyperlinkListener implements HyperlinkListener {
    public static final BrowserHyperlinkListener INSTANCE = new BrowserHyperlinkListener();

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED || e.getURL() == null) return;
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) return;
        try {
            Desktop.getDesktop().browse(e.getURL().toURI());
        }
        catch (Exception ignored) {
            // no browser to open it in
        }
    }
}
