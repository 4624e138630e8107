// Stand-in of the host platform: a project opened on a folder of the local file system.
package com.intellij.idea;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

public class HostProject implements Project {
    private final File myBaseDir;
    private final ComponentContainer myContainer;
    private boolean myOpen;
    private boolean myDisposed;

    public HostProject(HostApplication application, File baseDir) {
        myBaseDir = baseDir.getAbsoluteFile();
        myContainer = new ComponentContainer(application.getContainer(), this);
    }

    public ComponentContainer getContainer() {
        return myContainer;
    }

    void setOpen(boolean open) {
        myOpen = open;
    }

    @Override
    public String getName() {
        return myBaseDir.getName();
    }

    @Override
    public VirtualFile getBaseDir() {
        return LocalFileSystem.getInstance().findFileByIoFile(myBaseDir);
    }

    @Override
    public String getBasePath() {
        return myBaseDir.getPath().replace(File.separatorChar, '/');
    }

    @Override
    public boolean isOpen() {
        return myOpen;
    }

    @Override
    public boolean isInitialized() {
        return myOpen;
    }

    @Override
    public boolean isDefault() {
        return false;
    }

    @Override
    public <T> T getComponent(Class<T> interfaceClass) {
        return myContainer.getComponent(interfaceClass);
    }

    @Override
    public boolean isDisposed() {
        return myDisposed;
    }

    @Override
    public void dispose() {
        myContainer.dispose();
        myDisposed = true;
    }

    private final com.intellij.util.messages.MessageBus myMessageBus = new com.intellij.util.messages.MessageBus();

    @Override
    public com.intellij.util.messages.MessageBus getMessageBus() {
        return myMessageBus;
    }
}
