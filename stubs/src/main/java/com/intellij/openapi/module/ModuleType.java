// Stand-in of the host platform: a kind of module.
package com.intellij.openapi.module;

public class ModuleType {
    private final String myId;

    public ModuleType(String id) {
        myId = id;
    }

    public final String getId() {
        return myId;
    }
}
