// Stand-in of the host platform: opens a web address in the system's browser, where there is one.
package com.intellij.ide;

import com.intellij.openapi.diagnostic.Logger;

import java.awt.Desktop;
import java.net.URI;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

public class BrowserUtil {
    private static final Logger LOG = Logger.getInstance(BrowserUtil.class);

    /**
     * Only java.awt.Desktop is tried; without it the address is just logged, where the platform
     * launches a browser its own way.
     */
    public static void browse(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                return;
            }
        }
        catch (Exception e) {
            LOG.warn(e);
        }
        LOG.info("No browser to open " + url);
    }
    public static void browse(URL url) {
        if (url == null || !Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) return;
        try {
            Desktop.getDesktop().browse(url.toURI());
        }
        catch (IOException | URISyntaxException ignored) {
        }
    }
}
