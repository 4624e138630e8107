// Stand-in of the host platform: the project view's helpers for library roots.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.vfs.VirtualFile;

public class LibraryGroupNode {
    public static VirtualFile[] getLibraryRoots(LibraryOrderEntry orderEntry) {
        Library library = orderEntry.getLibrary();
        return library == null ? new VirtualFile[0] : library.getFiles();
    }
}
