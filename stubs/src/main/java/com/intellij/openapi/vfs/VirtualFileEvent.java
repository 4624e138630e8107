// Stand-in of the host platform: a change of a file in the virtual file system.
package com.intellij.openapi.vfs;

public class VirtualFileEvent {
    private final Object myRequestor;
    private final VirtualFile myFile;

    public VirtualFileEvent(Object requestor, VirtualFile file) {
        myRequestor = requestor;
        myFile = file;
    }

    public Object getRequestor() {
        return myRequestor;
    }

    public VirtualFile getFile() {
        return myFile;
    }

    public VirtualFile getParent() {
        return myFile.getParent();
    }

    public String getFileName() {
        return myFile.getName();
    }
}
