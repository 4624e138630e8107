// Stand-in of the host platform: the topic on the application's message bus that carries notifications.
package com.intellij.notification;

import com.intellij.util.messages.Topic;

public interface Notifications {
    Topic<Notifications> TOPIC = new Topic<>("Notifications", Notifications.class);

    void notify(Notification notification);

    /** Sends notifications on the application's bus. */
    class Bus {
        public static void notify(Notification notification) {
            notification.notify(null);
        }

        public static void notify(Notification notification, com.intellij.openapi.project.Project project) {
            notification.notify(project);
        }
    }
}
