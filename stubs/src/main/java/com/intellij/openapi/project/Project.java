// Stand-in of the host platform: an open project, its folder and its components.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.vfs.VirtualFile;

public interface Project extends ComponentManager {
    String getName();

    VirtualFile getBaseDir();

    String getBasePath();

    boolean isOpen();

    boolean isInitialized();

    boolean isDefault();

    /** True once the project is disposed: for work queued for later that is dropped with the project. */
    default com.intellij.openapi.util.Condition<?> getDisposed() {
        return o -> isDisposed();
    }

    /** The project's own message bus. */
    com.intellij.util.messages.MessageBus getMessageBus();
}
