// Stand-in of the host platform: what a file chooser offers: its roots, title and description (the kinds of
// files to choose are not used).
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileChooserDescriptor {
    private final List<VirtualFile> myRoots = new ArrayList<>();
    private String myTitle = "Select Path";
    private String myDescription;

    public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles,
                                 boolean chooseJarContents, boolean chooseMultiple) {
    }

    public List<VirtualFile> getRoots() {
        return myRoots;
    }

    public void setRoots(VirtualFile... roots) {
        myRoots.clear();
        myRoots.addAll(Arrays.asList(roots));
    }

    public String getTitle() {
        return myTitle;
    }

    public void setTitle(String title) {
        myTitle = title;
    }

    public String getDescription() {
        return myDescription;
    }

    public void setDescription(String description) {
        myDescription = description;
    }

    private boolean myFoldersOnly;

    /** Whether only folders may be chosen (else only files). */
    public boolean isFoldersOnly() {
        return myFoldersOnly;
    }

    public FileChooserDescriptor withFoldersOnly(boolean foldersOnly) {
        myFoldersOnly = foldersOnly;
        return this;
    }

    private boolean myTreeRootVisible;

    /** Whether the chooser shows its roots themselves as nodes. */
    public boolean isTreeRootVisible() {
        return myTreeRootVisible;
    }

    public FileChooserDescriptor withTreeRootVisible(boolean visible) {
        myTreeRootVisible = visible;
        return this;
    }
}
