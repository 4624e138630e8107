/*
 * Link target that redirects a file found inside a module's compiler output to the matching file
 * under one of the module's source roots. It overrides findCorrespondingFile to call findSrcFile
 * over all modules with Ruby support. For each module it computes the file's path relative to an
 * output root and looks that path up under each source root. If nothing matches, the original file
 * is used.
 */
package org.jetbrains.plugins.ruby.ruby.run.filters;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.CompilerModuleExtension;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class OpenSrcFileHyperlinkInfo extends OpenIOFileHyperlinkInfo {


    public OpenSrcFileHyperlinkInfo(final Project project, @NotNull final File file, final int lineNumber) {
        this(project, file, lineNumber, 0);
    }

    public OpenSrcFileHyperlinkInfo(final Project project, @NotNull final File file, final int lineNumber, final int column) {
        super(project, file, lineNumber, column);
    }

    @Override
    @NotNull
    protected VirtualFile findCorrespondingFile(@NotNull VirtualFile originalFile) {
        return findSrcFile(originalFile, getProject());
    }

    /**
     * Stops at the first module that returns non-null; because the module overload returns libFile
     * when the file lies under an output root but has no source twin, later modules are not tried
     * in that case.
     */
    protected static VirtualFile findSrcFile(VirtualFile libFile, final Project project) {
        Module[] modules = RModuleUtil.getInstance().getAllModulesWithRubySupport(project);
        for (Module module : modules) {
          VirtualFile srcFile = findSrcFile(libFile, module);
          if (srcFile != null) {
              return srcFile;
          }
        }
        return libFile;
    }

    @Nullable
    public static VirtualFile findSrcFile(VirtualFile libFile, final Module module) {
        CompilerModuleExtension compilerModuleExtension = CompilerModuleExtension.getInstance(module);
        if (compilerModuleExtension != null) {
            VirtualFile[] outputRoots =  compilerModuleExtension.getOutputRoots(true);
            for (VirtualFile outputRoot : outputRoots) {
                // Null when libFile is not inside outputRoot; e.g. out/m/a/b.rb under root out/m
                // gives "a/b.rb".
                String path = VfsUtilCore.getRelativePath(libFile, outputRoot, '/');
                if (path != null) {
                    // Only the first output root that contains the file is used.
                    return findSourceRootFile(libFile, module, path);
                }
            }
        }
        return null;
    }

    /**
     * Source roots are tried in order; e.g. path "a/b.rb" with root src yields src/a/b.rb if it
     * exists, otherwise libFile.
     */
    private static VirtualFile findSourceRootFile(VirtualFile libFile, Module module, String path) {
        VirtualFile[] sourceRoots = ModuleRootManager.getInstance(module).getSourceRoots();
        for (VirtualFile sourceVirtualRoot : sourceRoots) {
            VirtualFile rFile = sourceVirtualRoot.findFileByRelativePath(path);
            if (rFile != null) return rFile;
        }
        return libFile;
    }


}
