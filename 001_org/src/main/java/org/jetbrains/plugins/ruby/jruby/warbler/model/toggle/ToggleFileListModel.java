/*
 * Keeps an ordered list of files, which may hold duplicates, plus two flags fixed at construction
 * that say whether plain files and directories are allowed. Entries are appended with addFile,
 * dropped with removeFile and looked up with contains, each using VirtualFile equality.
 */
package org.jetbrains.plugins.ruby.jruby.warbler.model.toggle;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ToggleFileListModel {
    private final List<VirtualFile> files = new ArrayList<>();
    private final boolean allowFile;
    private final boolean allowDirectory;

    public ToggleFileListModel(final boolean allowFile, final boolean allowDirectory) {
        this.allowFile = allowFile;
        this.allowDirectory = allowDirectory;
    }

    @NotNull
    public VirtualFile[] getFileList() {
        // Copies into a new array, so callers get a snapshot that later list changes do not touch.
        final Object[] os = files.toArray();
        VirtualFile[] fileArray = new VirtualFile[os.length];
        for (int i = 0; i < os.length; i++) {
            fileArray[i] = (VirtualFile) os[i];
        }
        return fileArray;
    }

    /**
     * Appends without checking for duplicates, so a file added twice needs two removeFile calls
     * before contains returns false.
     */
    public void addFile(@NotNull VirtualFile file) {
        files.add(file);
    }

    public void removeFile(@NotNull VirtualFile file) {
        // Removes only the first equal entry and does nothing if the file is absent.
        files.remove(file);
    }

    public boolean isAllowFile() {
        return allowFile;
    }

    public boolean isAllowDirectory() {
        return allowDirectory;
    }

    public boolean contains(@NotNull final VirtualFile file) {
        return files.contains(file);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ToggleFileListModel model = (ToggleFileListModel) o;

        if (allowDirectory != model.allowDirectory) return false;
        if (allowFile != model.allowFile) return false;
        if (files != null ? !files.equals(model.files) : model.files != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (files != null ? files.hashCode() : 0);
        result = 31 * result + (allowFile ? 1 : 0);
        result = 31 * result + (allowDirectory ? 1 : 0);
        return result;
    }
}
