// Stand-in of the host platform (older diff interface): one side of a comparison.
package com.intellij.openapi.diff;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class DiffContent {
    public abstract FileType getContentType();

    public static FileContent fromFile(Project project, VirtualFile file) {
        return new FileContent(project, file);
    }
}
