// Stand-in of the host platform: makes the view providers (text, document and PSI) of a project's files.
package com.intellij.psi.impl.file.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.testFramework.LightVirtualFile;

import java.io.IOException;

public class FileManager {
    private final Project myProject;

    public FileManager(Project project) {
        myProject = project;
    }

    /**
     * A view provider of the file, in the language of the file (an in-memory file may name its own) and with
     * its text. Whether the file is physical matters only to the PSI made on it.
     */
    public FileViewProvider createFileViewProvider(VirtualFile file, boolean physical) {
        Language language = file instanceof LightVirtualFile ? ((LightVirtualFile) file).getLanguage() : null;
        if (language == null) {
            final FileType fileType = file instanceof LightVirtualFile && ((LightVirtualFile) file).getFileType() != null
                ? ((LightVirtualFile) file).getFileType() : FileTypeManager.getInstance().getFileTypeByFileName(file.getName());
            if (fileType instanceof LanguageFileType) language = ((LanguageFileType) fileType).getLanguage();
        }
        CharSequence text;
        if (file instanceof LightVirtualFile) {
            text = ((LightVirtualFile) file).getContent();
        }
        else {
            try {
                text = VfsUtilCore.loadText(file);
            }
            catch (IOException e) {
                text = "";
            }
        }
        return new SingleRootFileViewProvider(myProject, file, language, text);
    }
}
