// Stand-in of the host platform: makes the sides of a comparison from files and bytes. Text is decoded with
// the file's charset, past its byte order mark.
package com.intellij.diff;

import com.intellij.diff.contents.DiffContent;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;

public class DiffContentFactory {
    private static final DiffContentFactory INSTANCE = new DiffContentFactory();

    public static DiffContentFactory getInstance() {
        return INSTANCE;
    }

    public DiffContent create(Project project, VirtualFile file) {
        try {
            return createFromBytes(project, file, file.contentsToByteArray());
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Content of the bytes, read as the file (its type and charset) would be. */
    public DiffContent createFromBytes(Project project, VirtualFile highlightFile, byte[] content) throws IOException {
        FileType type = highlightFile.getFileType();
        if (type.isBinary()) return new DiffContent(null, content, type);
        Charset charset = highlightFile.getCharset();
        int offset = CharsetToolkit.getBOMLength(content, charset);
        return new DiffContent(new String(content, offset, content.length - offset, charset), content, type);
    }
}
