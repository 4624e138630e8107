// Stand-in of the host platform: something whose count grows each time it changes.
package com.intellij.openapi.util;

public interface ModificationTracker {
    long getModificationCount();
}
