// Stand-in of the host platform: makes popups.
package com.intellij.openapi.ui.popup;

public class JBPopupFactory {
    private static final JBPopupFactory INSTANCE = new JBPopupFactory();

    public static JBPopupFactory getInstance() {
        return INSTANCE;
    }

    public ListPopup createListPopup(ListPopupStep<?> step) {
        return new ListPopup(step);
    }
}
