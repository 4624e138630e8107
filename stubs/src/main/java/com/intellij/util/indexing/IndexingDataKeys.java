// Stand-in of the host platform: keys of data that the indexer puts on the PSI files it builds.
package com.intellij.util.indexing;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

public class IndexingDataKeys {
    /** The file a PSI file built for indexing was made from. */
    public static final Key<VirtualFile> VIRTUAL_FILE = Key.create("Context virtual file");

    private IndexingDataKeys() {
    }
}
