// Stand-in of the host platform: answers where files lie relative to a project's content and libraries.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

public interface ProjectFileIndex {
    boolean isInContent(VirtualFile file);

    boolean isInLibrarySource(VirtualFile file);

    boolean isInLibraryClasses(VirtualFile file);
}
