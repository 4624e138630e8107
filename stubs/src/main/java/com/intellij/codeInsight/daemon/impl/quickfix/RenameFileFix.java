// Stand-in of the host platform: a fix that gives the file holding the problem another name (in its folder).
package com.intellij.codeInsight.daemon.impl.quickfix;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.io.File;

public class RenameFileFix implements LocalQuickFix {
    private final String myNewFileName;

    public RenameFileFix(String newFileName) {
        myNewFileName = newFileName;
    }

    @Override
    public String getName() {
        return "Rename file to " + myNewFileName;
    }

    @Override
    public String getFamilyName() {
        return "Rename file";
    }

    @Override
    public void applyFix(Project project, ProblemDescriptor descriptor) {
        final PsiFile psiFile = descriptor.getPsiElement().getContainingFile();
        final VirtualFile file = psiFile != null ? psiFile.getVirtualFile() : null;
        if (file == null || file.getParent() == null) return;
        final File ioFile = new File(file.getPath());
        final File renamed = new File(ioFile.getParentFile(), myNewFileName);
        // Renames directly on disk and does nothing when the name is taken; the platform renames
        // the virtual file under a write action instead.
        if (!renamed.exists() && ioFile.renameTo(renamed)) {
            file.getParent().refresh(false, false);
        }
    }
}
