// Stand-in of the host platform: what a file chooser offers: files and/or folders, one or several, under roots.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileChooserDescriptor {
    private final boolean myChooseFiles;
    private final boolean myChooseFolders;
    private final boolean myChooseMultiple;
    private final List<VirtualFile> myRoots = new ArrayList<>();
    private String myTitle = "Select Path";
    private String myDescription;

    public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles,
                                 boolean chooseJarContents, boolean chooseMultiple) {
        myChooseFiles = chooseFiles;
        myChooseFolders = chooseFolders;
        myChooseMultiple = chooseMultiple;
    }

    public boolean isChooseFiles() {
        return myChooseFiles;
    }

    public boolean isChooseFolders() {
        return myChooseFolders;
    }

    public boolean isChooseMultiple() {
        return myChooseMultiple;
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
}
