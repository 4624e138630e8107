// Stand-in of the host platform: makes the view providers (text, document, PSI) of files.
package com.intellij.psi.impl.file.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.testFramework.LightVirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;

public class FileManager {
    private final Project myProject;

    public FileManager(Project project) {
        myProject = project;
    }

    /** A view provider of the file's text in the language of the file (or of its type). */
    public FileViewProvider createFileViewProvider(VirtualFile file, boolean eventSystemEnabled) {
        Language language = file instanceof LightVirtualFile ? ((LightVirtualFile) file).getLanguage() : null;
        if (language == null) {
            final FileType type = file.getFileType();
            language = type instanceof LanguageFileType ? ((LanguageFileType) type).getLanguage() : null;
        }
        final CharSequence text;
        try {
            text = file instanceof LightVirtualFile ? ((LightVirtualFile) file).getContent() : VfsUtilCore.loadText(file);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new SingleRootFileViewProvider(myProject, file, language, text);
    }
}
