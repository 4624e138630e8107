/*
 * Model item tied to one virtual file that is fixed at construction. Its PSI file, name, template
 * kind and navigation are all derived from that file. The navigation methods each build a fresh
 * OpenFileDescriptor for the module's project and delegate to it.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.langs.RJSFileType;
import org.jetbrains.plugins.ruby.rails.langs.RXMLFileType;
import org.jetbrains.plugins.ruby.rails.nameConventions.ViewsConventions;

/**
 * Represents a rails model item that is implemented in a single file
 */
public abstract class RailsFileItem extends RailsFileBasedItem implements Navigatable {
    @NotNull
    protected final VirtualFile myFile;

    protected RailsFileItem(@NotNull final VirtualFile viewFile, final Module module) {
        super(module);
        myFile = viewFile;
    }

    @Override
    @NotNull
    public VirtualFile getFile() {
        return myFile;
    }

    /**
     * Prefers the PSI file's own virtual file. For a PSI file without one, it uses the original
     * file's virtual file when that original is a different object. Null input gives null, and so
     * does a file that is its own original and has no virtual file.
     */
    protected static VirtualFile getOriginalVirtualFile(final PsiFile psiFile) {
        if (psiFile == null) {
            return null;
        }
        VirtualFile virtualFile = psiFile.getVirtualFile();
        if (virtualFile == null) {
            final PsiFile originalFile = psiFile.getOriginalFile();
            if (!originalFile.equals(psiFile)) {
                virtualFile = originalFile.getVirtualFile();
            }
        }

        return virtualFile;
    }

    @Override
    @Nullable
    public PsiFile getPsiFile() {
        // Looked up on every call rather than cached, so the result reflects the current PSI state
        // and may be null.
        return PsiManager.getInstance(myModule.getProject()).findFile(myFile);
    }

    public String getName() {
        // The view or layout name comes from the full file name, extensions included, via
        // ViewsConventions.
        return ViewsConventions.getViewOrLayoutNameByFileName(getFile().getName());
    }

    public boolean isRJS() {
        return myFile.getFileType() instanceof RJSFileType;
    }

    public boolean isBuilder() {
        return myFile.getFileType() instanceof RXMLFileType;
    }

    /**
     * Only the last extension is compared, so a name such as show.json.jbuilder counts.
     */
    public boolean isJBuilder() {
        return "jbuilder".equals(myFile.getExtension());
    }

    @Override
    public void navigate(boolean requestFocus) {
        new OpenFileDescriptor(myModule.getProject(), myFile).navigate(requestFocus);
    }

    @Override
    public boolean canNavigate() {
        return new OpenFileDescriptor(myModule.getProject(), myFile).canNavigate();
    }

    @Override
    public boolean canNavigateToSource() {
        return new OpenFileDescriptor(myModule.getProject(), myFile).canNavigateToSource();
    }
}
