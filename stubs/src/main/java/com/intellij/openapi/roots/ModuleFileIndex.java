// Stand-in of the host platform: answers where files lie relative to a module's content.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

public interface ModuleFileIndex {
    boolean isInContent(VirtualFile file);

    /** Whether the file is under a test source folder; the content of the stand-in has no test source folders. */
    default boolean isInTestSourceContent(VirtualFile file) {
        return false;
    }
}
