/*
 * Turns a local java.io.File plus a line and column into a clickable link target. On the first
 * getDescriptor call it refreshes the virtual file system and looks the file up inside a write
 * action. It then passes the result through findCorrespondingFile and caches the resulting
 * descriptor, or null if no file was found. navigate reads that cached descriptor inside a read
 * action and opens an editor for it. Subclasses redirect the target by overriding
 * findCorrespondingFile.
 */
package org.jetbrains.plugins.ruby.ruby.run.filters;

import com.intellij.execution.filters.FileHyperlinkInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ActionRunner;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.utils.IdeaInternalUtil;

public class OpenIOFileHyperlinkInfo implements FileHyperlinkInfo {

    private final Project project;
    private final File file;
    private final int line;
    private final int column;

    /**
     * Cached result of getDescriptor; stays null both before lookup and after a failed lookup.
     */
    private OpenFileDescriptor descriptor;
    /**
     * Separates "not looked up yet" from "looked up and found nothing", so a missing file is not
     * refreshed again on each call.
     */
    private boolean descriptorResolved;

    public OpenIOFileHyperlinkInfo(final Project project, @NotNull final File file, final int line, final int column) {
        this.project = project;
        this.file = file;
        this.line = line;
        this.column= column;
    }

    /**
     * Column defaults to 0.
     */
    public OpenIOFileHyperlinkInfo(Project project, @NotNull File file, int line) {
        this(project, file, line, 0);
    }

    @Override
    @Nullable
    public OpenFileDescriptor getDescriptor() {

        if (!descriptorResolved) {

            // The anonymous runnable cannot assign a local, so the lookup result is passed out
            // through this holder.
            final Ref<VirtualFile> virtualFileRef = new Ref<VirtualFile>(null);

            // The lookup also refreshes the virtual file system, which is why it runs inside a
            // write action.
            IdeaInternalUtil.runInsideWriteAction(new ActionRunner.InterruptibleRunnable() {
                @Override public void run() throws Exception {
                    virtualFileRef.set(LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file));
                }
            });
            // This local shadows the field of the same name from here on.
            final VirtualFile file = virtualFileRef.get();

            if (file != null) {
                descriptor = new OpenFileDescriptor(project, findCorrespondingFile(file), line, column);
            }  else {
                descriptor = null;
            }

            // Set even when the descriptor is null, so a failed lookup is cached as well.
            descriptorResolved = true;
        }
        return descriptor;
    }

    @NotNull
    protected VirtualFile findCorrespondingFile(@NotNull VirtualFile originalFile) {
        return originalFile;
    }


    public File getFile() {
        return file;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    public Project getProject() {
        return project;
    }


    @Override
    public void navigate(final Project project) {
        ApplicationManager.getApplication().runReadAction(new Runnable() {
            @Override
            public void run() {
                final OpenFileDescriptor descriptor = getDescriptor();
                // Null when the file could not be found in the local file system.
                if (descriptor == null) {
                    return;
                }

                // The cached descriptor may point to a file that has since been deleted, so
                // validity is checked before opening.
                if (descriptor.getFile().isValid()) {
                    FileEditorManager.getInstance(project).openTextEditor(descriptor, true);
                }
            }
        });
    }
}
