// Stand-in of the host platform: a place in a file to open an editor at: a line and column (from 0).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class OpenFileDescriptor {
    private final Project myProject;
    private final VirtualFile myFile;
    private final int myLine;
    private final int myColumn;

    public OpenFileDescriptor(Project project, VirtualFile file, int line, int column) {
        myProject = project;
        myFile = file;
        myLine = line;
        myColumn = column;
    }

    public OpenFileDescriptor(Project project, VirtualFile file) {
        this(project, file, 0, 0);
    }

    public Project getProject() {
        return myProject;
    }

    public VirtualFile getFile() {
        return myFile;
    }

    public int getLine() {
        return myLine;
    }

    public int getColumn() {
        return myColumn;
    }

    /** The place as an offset in the file's text; the end of the text for a line past it. */
    public int getOffset() {
        String text;
        try {
            text = new String(myFile.contentsToByteArray(), StandardCharsets.UTF_8);
        }
        catch (IOException e) {
            return 0;
        }
        int offset = 0;
        for (int line = 0; line < myLine; line++) {
            int end = text.indexOf('\n', offset);
            if (end < 0) return text.length();
            offset = end + 1;
        }
        int lineEnd = text.indexOf('\n', offset);
        return Math.min(offset + myColumn, lineEnd < 0 ? text.length() : lineEnd);
    }

    public void navigate(boolean requestFocus) {
        FileEditorManager.getInstance(myProject).openTextEditor(this, requestFocus);
    }

    /** A file that still exists can be opened. */
    public boolean canNavigate() {
        return myFile != null && myFile.isValid();
    }

    public boolean canNavigateToSource() {
        return canNavigate();
    }
}
