// Stand-in of the host platform: the user object of a file chooser's tree node.
package com.intellij.openapi.fileChooser.ex;

import com.intellij.openapi.fileChooser.FileElement;

public class FileNodeDescriptor {
    private final FileElement myElement;

    public FileNodeDescriptor(FileElement element) {
        myElement = element;
    }

    public FileElement getElement() {
        return myElement;
    }

    @Override
    public String toString() {
        return myElement.getName();
    }
}
