// Stand-in of the host platform: the usual kinds of file chooser descriptors.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.fileTypes.FileType;

public class FileChooserDescriptorFactory {
    /** Chooses one file; the host shows the files of the given type. */
    public static FileChooserDescriptor createSingleFileDescriptor(FileType fileType) {
        FileChooserDescriptor descriptor = new FileChooserDescriptor(true, false, false, false, false, false);
        descriptor.setDescription(fileType.getDescription());
        return descriptor;
    }
    public static FileChooserDescriptor createSingleFolderDescriptor() {
        return new FileChooserDescriptor(false, true, false, false, false, false).withFoldersOnly(true);
    }

    public static FileChooserDescriptor createSingleFileNoJarsDescriptor() {
        return new FileChooserDescriptor(true, false, false, false, false, false);
    }
}
