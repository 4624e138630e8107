// Stand-in of the host platform (older diff interface): a side of a comparison given as text.
package com.intellij.openapi.diff;

import com.intellij.openapi.fileTypes.FileType;

import java.nio.charset.Charset;

public class SimpleContent extends DiffContent {
    private final String myText;
    private final FileType myType;
    private Charset myCharset;
    private byte[] myBOM;

    public SimpleContent(String text, FileType type) {
        myText = text;
        myType = type;
    }

    @Override
    public FileType getContentType() {
        return myType;
    }

    public void setCharset(Charset charset) {
        myCharset = charset;
    }

    public void setBOM(byte[] bom) {
        myBOM = bom;
    }
}
