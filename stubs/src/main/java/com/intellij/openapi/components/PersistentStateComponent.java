// Stand-in of the host platform: a component whose state the host keeps and restores.
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
    T getState();

    void loadState(T state);
}
