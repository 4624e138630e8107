// Stand-in of the host platform: a file that lives in memory only, with a name and a text.
package com.intellij.testFramework;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class LightVirtualFile extends VirtualFile {
    private final String myName;
    private CharSequence myContent;
    private final FileType myFileType;
    private final Language myLanguage;
    private final long myTimeStamp = System.currentTimeMillis();

    public LightVirtualFile(String name, CharSequence content) {
        this(name, null, null, content);
    }

    public LightVirtualFile(String name, FileType fileType, CharSequence content) {
        this(name, fileType, null, content);
    }

    public LightVirtualFile(String name, Language language, CharSequence content) {
        this(name, null, language, content);
    }

    private LightVirtualFile(String name, FileType fileType, Language language, CharSequence content) {
        myName = name;
        myFileType = fileType;
        myLanguage = language;
        myContent = content;
    }

    public CharSequence getContent() {
        return myContent;
    }

    public void setContent(CharSequence content) {
        myContent = content;
    }

    /**
     * Gives null when no file type was passed in this stub, unlike the platform, which then works
     * the type out from the file name.
     */
    public FileType getFileType() {
        return myFileType;
    }

    public Language getLanguage() {
        return myLanguage;
    }

    @Override
    public String getName() {
        return myName;
    }

    @Override
    public String getPath() {
        return "/" + myName;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public VirtualFile getParent() {
        return null;
    }

    @Override
    public VirtualFile[] getChildren() {
        return new VirtualFile[0];
    }

    @Override
    public byte[] contentsToByteArray() {
        return myContent.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(contentsToByteArray());
    }

    @Override
    public OutputStream getOutputStream(Object requestor) {
        return new ByteArrayOutputStream() {
            @Override
            public void close() {
                myContent = new String(toByteArray(), StandardCharsets.UTF_8);
            }
        };
    }

    @Override
    public long getLength() {
        return contentsToByteArray().length;
    }

    @Override
    public long getTimeStamp() {
        return myTimeStamp;
    }

    /**
     * Always null in this stub, unlike the platform, which returns its shared in-memory file
     * system.
     */
    @Override
    public VirtualFileSystem getFileSystem() {
        return null;
    }
}
