// Stand-in of the host platform: the default project, the template whose settings (its SDK...) new projects
// start with. It has no folder and no components of its own.
package com.intellij.openapi.project.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.MessageBus;

public class DefaultProject implements Project {
    private final MessageBus myMessageBus = new MessageBus();
    private boolean myDisposed;

    @Override
    public String getName() {
        return "Default";
    }

    @Override
    public VirtualFile getBaseDir() {
        return null;
    }

    @Override
    public String getBasePath() {
        return null;
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public boolean isDefault() {
        return true;
    }

    @Override
    public MessageBus getMessageBus() {
        return myMessageBus;
    }

    @Override
    public <T> T getComponent(Class<T> interfaceClass) {
        return null;
    }

    @Override
    public boolean isDisposed() {
        return myDisposed;
    }

    @Override
    public void dispose() {
        myDisposed = true;
    }
}
