// Stand-in of the host platform: hears of files created, deleted, moved, copied or changed.
package com.intellij.openapi.vfs;

public interface VirtualFileListener {
    default void fileCreated(VirtualFileEvent event) {
    }

    default void fileDeleted(VirtualFileEvent event) {
    }

    default void fileMoved(VirtualFileMoveEvent event) {
    }

    default void fileCopied(VirtualFileCopyEvent event) {
    }

    default void contentsChanged(VirtualFileEvent event) {
    }
}
