// Stand-in of the host platform: opens addresses in the system's browser.
package com.intellij.ide;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

public class BrowserUtil {
    public static void browse(URL url) {
        if (url == null || !Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) return;
        try {
            Desktop.getDesktop().browse(url.toURI());
        }
        catch (IOException | URISyntaxException ignored) {
        }
    }
}
