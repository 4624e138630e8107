// Stand-in of the host platform: a notice shown to the user. notify() publishes it on the application's
// message bus (Notifications.TOPIC) and logs it.
package com.intellij.notification;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

public class Notification {
    private static final Logger LOG = Logger.getInstance(Notification.class);
    private final String myGroupId;
    private final String myTitle;
    private final String myContent;
    private final NotificationType myType;
    private final NotificationListener myListener;

    public Notification(String groupId, String title, String content, NotificationType type, NotificationListener listener) {
        myGroupId = groupId;
        myTitle = title == null ? "" : title;
        myContent = content;
        myType = type;
        myListener = listener;
    }

    public String getContent() {
        return myContent;
    }

    public NotificationType getType() {
        return myType;
    }

    public NotificationListener getListener() {
        return myListener;
    }

    /**
     * This stub logs every notice and always publishes it on the application's bus, ignoring the
     * project; the platform sends it on the project's bus when a project is given.
     */
    public void notify(Project project) {
        LOG.info(myType + " [" + myGroupId + "] " + myTitle + " " + myContent);
        ApplicationManager.getApplication().getMessageBus().syncPublisher(Notifications.TOPIC).notify(this);
    }

    private boolean myExpired;

    /**
     * This stub only sets the flag, unlike the platform, which also hides the notice's balloon.
     */
    public void expire() {
        myExpired = true;
    }

    public boolean isExpired() {
        return myExpired;
    }

    public Notification(String groupId, String title, String content, NotificationType type) {
        this(groupId, title, content, type, null);
    }
}
