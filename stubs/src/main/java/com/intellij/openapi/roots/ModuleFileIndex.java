// Stand-in of the host platform: answers where files lie relative to a module's content.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

public interface ModuleFileIndex {
    boolean isInContent(VirtualFile file);
}
