package com.intellij.ide.license;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;

/**
 * Tells the user about the licence state, as a notification.
 */
public class LicenseNotifier {
    private static final String GROUP = "License";
    private Notification current;

    /** Reports why the licence could not be had. */
    public void showMessage(String message) {
        notify(message, NotificationType.ERROR);
    }

    /** Reports that the program has no licence. */
    public void show() {
        notify(LicenseManager.message("license.missing"), NotificationType.WARNING);
    }

    public void clear() {
        if (current != null) current.expire();
        current = null;
    }

    public String getMessage() {
        return current == null ? null : current.getContent();
    }

    private void notify(String message, NotificationType type) {
        clear();
        current = new Notification(GROUP, LicenseManager.message("license.title"), message, type, null);
        current.notify(null);
    }
}
