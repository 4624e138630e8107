/*
 * A file node whose label puts the parent directory's name in front of the file name, which keeps
 * same-named files in different directories apart.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileWithDoubleNameNode extends FileNode {
    public FileWithDoubleNameNode(@NotNull Module module, @NotNull VirtualFile file, @Nullable String nodeIdPrefix,
                                  ViewSettings settings) {
        super(module, file, nodeIdPrefix, settings);
    }

    @Override
    protected String getFilePresentableName(@NotNull PsiFile file) {
        final PsiDirectory parentDir = file.getParent();
        assert parentDir != null;
        return parentDir.getVirtualFile().getPresentableName() + '/' + file.getName();
    }
}
