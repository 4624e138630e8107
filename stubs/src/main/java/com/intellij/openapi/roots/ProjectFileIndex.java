// Stand-in of the host platform: answers where files lie relative to a project's content and libraries.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

public interface ProjectFileIndex {
    boolean isInContent(VirtualFile file);

    boolean isInLibrarySource(VirtualFile file);

    boolean isInLibraryClasses(VirtualFile file);

    /**
     * Walks the folder and everything under it that is in the content, parents before children.
     *
     * @return false if the iterator asked to stop
     */
    default boolean iterateContentUnderDirectory(VirtualFile dir, ContentIterator iterator) {
        if (!isInContent(dir)) return true;
        if (!iterator.processFile(dir)) return false;
        if (dir.isDirectory()) {
            for (VirtualFile child : dir.getChildren()) {
                if (!iterateContentUnderDirectory(child, iterator)) return false;
            }
        }
        return true;
    }

    /** Whether the file is under a test source folder; the content of the stand-in has no test source folders. */
    default boolean isInTestSourceContent(VirtualFile file) {
        return false;
    }

    /** The dependencies of the project's modules that hold the file among their class roots. */
    java.util.List<OrderEntry> getOrderEntriesForFile(VirtualFile file);
}
