// Stand-in of the host platform: appearance options; listeners hear of a change when it is fired.
package com.intellij.ide.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UISettings {
    private static final UISettings INSTANCE = new UISettings();
    private final List<Runnable> myListeners = new CopyOnWriteArrayList<>();
    public boolean SHOW_NAVIGATION_BAR = true;

    public static UISettings getInstance() {
        return INSTANCE;
    }

    public void addUISettingsListener(Runnable listener) {
        myListeners.add(listener);
    }

    public void fireUISettingsChanged() {
        for (Runnable listener : myListeners) listener.run();
    }
}
