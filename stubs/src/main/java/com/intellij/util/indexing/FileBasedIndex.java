// Stand-in of the host platform: the file indexes. The host keeps no index files, so a rebuild that is asked
// for is only recorded, to be done when indexes are next built.
package com.intellij.util.indexing;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FileBasedIndex {
    private static final FileBasedIndex INSTANCE = new FileBasedIndex();
    private final Set<ID<?, ?>> myRebuildRequested = new CopyOnWriteArraySet<>();

    public static FileBasedIndex getInstance() {
        return INSTANCE;
    }

    public void requestRebuild(ID<?, ?> indexId) {
        myRebuildRequested.add(indexId);
    }

    public void scheduleRebuild(ID<?, ?> indexId, Throwable e) {
        myRebuildRequested.add(indexId);
    }

    public boolean isRebuildRequested(ID<?, ?> indexId) {
        return myRebuildRequested.contains(indexId);
    }
}
