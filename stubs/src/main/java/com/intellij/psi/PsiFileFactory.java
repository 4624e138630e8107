// Stand-in of the host platform: makes PSI files of texts that are in no file on disk.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.testFramework.LightVirtualFile;

public class PsiFileFactory {
    private final Project myProject;

    private PsiFileFactory(Project project) {
        myProject = project;
    }

    /**
     * Makes a new factory on every call, where the platform returns the project's one service
     * instance.
     */
    public static PsiFileFactory getInstance(Project project) {
        return new PsiFileFactory(project);
    }

    public PsiFile createFileFromText(String name, Language language, CharSequence text) {
        final LightVirtualFile file = new LightVirtualFile(name, language, text);
        return new SingleRootFileViewProvider(myProject, file, language, text).getPsi(language);
    }

    public PsiFile createFileFromText(String name, FileType fileType, CharSequence text) {
        if (!(fileType instanceof LanguageFileType)) return null;
        return createFileFromText(name, ((LanguageFileType) fileType).getLanguage(), text);
    }
}
