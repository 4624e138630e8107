// Stand-in of the host platform: events of the program's life (the welcome screen shown, ...), published on the
// application's message bus.
package com.intellij.ide;

import com.intellij.util.messages.Topic;

public interface AppLifecycleListener {
    Topic<AppLifecycleListener> TOPIC = new Topic<>("Application lifecycle notifications", AppLifecycleListener.class);

    void welcomeScreenDisplayed();

    abstract class Adapter implements AppLifecycleListener {
        @Override
        public void welcomeScreenDisplayed() {
        }
    }
}
