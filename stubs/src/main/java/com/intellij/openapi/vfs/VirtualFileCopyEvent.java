// Stand-in of the host platform: a file copied; the event's file is the copy.
package com.intellij.openapi.vfs;

public class VirtualFileCopyEvent extends VirtualFileEvent {
    private final VirtualFile myOriginalFile;

    public VirtualFileCopyEvent(Object requestor, VirtualFile original, VirtualFile created) {
        super(requestor, created);
        myOriginalFile = original;
    }

    public VirtualFile getOriginalFile() {
        return myOriginalFile;
    }
}
