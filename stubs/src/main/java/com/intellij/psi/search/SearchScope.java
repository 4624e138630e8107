// Stand-in of the host platform: a set of files a search looks in.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class SearchScope {
    public abstract boolean contains(VirtualFile file);
}
