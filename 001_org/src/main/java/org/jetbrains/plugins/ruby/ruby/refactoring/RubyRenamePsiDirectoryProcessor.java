/*
 * Handles renaming of directories that belong to a Ruby module. canProcessElement accepts only a
 * PsiDirectory whose module RModuleUtil reports as Ruby. renameElement rewrites each usage to the
 * new name, then renames the directory itself, then notifies the listener if one was given.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring;

import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.refactoring.rename.RenamePsiElementProcessor;
import com.intellij.refactoring.rename.RenameUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class RubyRenamePsiDirectoryProcessor extends RenamePsiElementProcessor {
    @Override
    public boolean canProcessElement(@NotNull final PsiElement element) {
        if (!(element instanceof PsiDirectory)) {
            return false;
        }

        // The module is looked up from the directory itself, and directories outside Ruby modules
        // are declined.
        if (!RModuleUtil.getInstance().isRubyModule(ModuleUtilCore.findModuleForPsiElement(element))) {
            return false;
        }
        return true;
    }

    @Override
    public void renameElement(final PsiElement element, final String newName, final UsageInfo[] usages, @Nullable final RefactoringElementListener listener) throws IncorrectOperationException {
        // The cast relies on canProcessElement having accepted only PsiDirectory instances.
        final PsiDirectory psiDirectory = (PsiDirectory) element;

        // Rename references
        for (UsageInfo usage : usages) {
            // Usages are rewritten before the directory's own name changes.
            RenameUtil.rename(usage, newName);
        }

        psiDirectory.setName(newName);

        // The listener is optional; when it is null, no rename notification is sent.
        if (listener != null) {
            listener.elementRenamed(psiDirectory);
        }
    }
}
