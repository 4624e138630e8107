// Stand-in of the host platform (older diff interface): a side of a comparison that is a file.
package com.intellij.openapi.diff;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class FileContent extends DiffContent {
    private final Project myProject;
    private final VirtualFile myFile;

    public FileContent(Project project, VirtualFile file) {
        myProject = project;
        myFile = file;
    }

    public VirtualFile getFile() {
        return myFile;
    }

    @Override
    public FileType getContentType() {
        return myFile.getFileType();
    }
}
