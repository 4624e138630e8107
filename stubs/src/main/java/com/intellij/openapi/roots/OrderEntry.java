// Stand-in of the host platform: one entry of a module's dependencies.
package com.intellij.openapi.roots;

public interface OrderEntry {
    String getPresentableName();
}
