// Stand-in of the host platform: the keymaps, by name; "$default" is the one the program ships, the active one
// is the user's choice.
package com.intellij.openapi.keymap;

import java.util.LinkedHashMap;
import java.util.Map;

public class KeymapManager {
    public static final String DEFAULT_IDEA_KEYMAP = "$default";
    private static final KeymapManager INSTANCE = new KeymapManager();
    private final Map<String, Keymap> myKeymaps = new LinkedHashMap<>();
    private Keymap myActiveKeymap;

    private KeymapManager() {
        myActiveKeymap = new Keymap(DEFAULT_IDEA_KEYMAP);
        myKeymaps.put(DEFAULT_IDEA_KEYMAP, myActiveKeymap);
    }

    public static KeymapManager getInstance() {
        return INSTANCE;
    }

    public synchronized Keymap getKeymap(String name) {
        return myKeymaps.get(name);
    }

    public synchronized Keymap[] getAllKeymaps() {
        return myKeymaps.values().toArray(new Keymap[0]);
    }

    public synchronized void addKeymap(Keymap keymap) {
        myKeymaps.put(keymap.getName(), keymap);
    }

    public synchronized Keymap getActiveKeymap() {
        return myActiveKeymap;
    }

    public synchronized void setActiveKeymap(Keymap keymap) {
        myActiveKeymap = keymap;
    }
}
