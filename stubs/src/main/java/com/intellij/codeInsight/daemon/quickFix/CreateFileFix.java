// Stand-in of the host platform: the fix that creates a missing file (or folder) named by a path under a folder,
// with the folders on the way, and opens a created file in an editor.
package com.intellij.codeInsight.daemon.quickFix;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.util.IncorrectOperationException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CreateFileFix implements LocalQuickFix {
    private final boolean myIsDirectory;
    private final String myNewFileName;
    private final PsiDirectory myDirectory;
    private final String myText;

    public CreateFileFix(boolean isDirectory, String newFileName, PsiDirectory directory, String text) {
        myIsDirectory = isDirectory;
        myNewFileName = newFileName;
        myDirectory = directory;
        myText = text;
    }

    public CreateFileFix(boolean isDirectory, String newFileName, PsiDirectory directory) {
        this(isDirectory, newFileName, directory, "");
    }

    public CreateFileFix(String newFileName, PsiDirectory directory, String text) {
        this(false, newFileName, directory, text);
    }

    public String getNewFileName() {
        return myNewFileName;
    }

    public PsiDirectory getDirectory() {
        return myDirectory;
    }

    @Override
    public String getName() {
        return (myIsDirectory ? "Create directory " : "Create file ") + myNewFileName;
    }

    @Override
    public String getFamilyName() {
        return "Create file";
    }

    @Override
    public void applyFix(Project project, ProblemDescriptor descriptor) {
        final VirtualFile created = createFile();
        if (created != null && !created.isDirectory()) new OpenFileDescriptor(project, created).navigate(true);
    }

    /** Creates the file with its text (or the folder) and the folders on its path; null when it is there already. */
    protected VirtualFile createFile() throws IncorrectOperationException {
        final File file = new File(myDirectory.getVirtualFile().getPath(), myNewFileName);
        if (file.exists()) return null;
        try {
            if (myIsDirectory) {
                Files.createDirectories(file.toPath());
            }
            else {
                Files.createDirectories(file.getParentFile().toPath());
                Files.write(file.toPath(), myText.getBytes(StandardCharsets.UTF_8));
            }
        }
        catch (IOException e) {
            throw new IncorrectOperationException(e.getMessage());
        }
        return LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file);
    }
}
