/*
 * File item for database migrations: a file counts only when it lies strictly below the app's
 * migrations root. The PSI overload resolves the virtual file and module, then delegates to the
 * virtual-file overload.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents migration item
 */
public class RailsMigration extends RailsFileItem {

    protected RailsMigration(@NotNull final VirtualFile file, final Module module) {
        super(file, module);
    }

    @Nullable
    public static RailsMigration fromFile(@NotNull final PsiFile file) {
        VirtualFile virtualFile = file.getVirtualFile();
        // A PSI file without a virtual file gives null.
        return virtualFile != null ? fromFile(virtualFile, ModuleUtilCore.findModuleForPsiElement(file)) : null;
    }

    @Nullable
    public static RailsMigration fromFile(@NotNull final VirtualFile file, final Module module) {
        RailsApp app = RailsApp.fromModule(module);
        // A module without a Rails app gives null.
        if (app == null) {
            return null;
        }
        final VirtualFile migrationsRoot = app.getMigrationsRoot();
        // The strict flag means the migrations root itself is not a migration, while files nested
        // at any depth below it are.
        if (migrationsRoot != null && VfsUtilCore.isAncestor(migrationsRoot, file, true)) {
            return new RailsMigration(file, module);
        }
        return null;
    }
}
