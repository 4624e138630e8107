// Stand-in of the host platform: visits the files of a content walk.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

public interface ContentIterator {
    /** @return false to stop the walk */
    boolean processFile(VirtualFile fileOrDir);
}
