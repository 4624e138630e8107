// Stand-in of the host platform: a popup window.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

public interface JBPopup {
    void show(RelativePoint point);

    boolean isVisible();

    void cancel();
}
