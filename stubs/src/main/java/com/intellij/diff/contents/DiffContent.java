// Stand-in of the host platform: one side of a comparison: the text of a file (or its bytes, for a binary one).
package com.intellij.diff.contents;

import com.intellij.openapi.fileTypes.FileType;

public class DiffContent {
    private final String myText;
    private final byte[] myBytes;
    private final FileType myFileType;

    public DiffContent(String text, byte[] bytes, FileType fileType) {
        myText = text;
        myBytes = bytes;
        myFileType = fileType;
    }

    /** The text, or null for binary content. */
    public String getText() {
        return myText;
    }

    public byte[] getBytes() {
        return myBytes;
    }

    public FileType getContentType() {
        return myFileType;
    }
}
