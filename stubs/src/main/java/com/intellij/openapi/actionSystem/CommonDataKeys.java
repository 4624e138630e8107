// Stand-in of the host platform: the common data keys.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.project.Project;

public class CommonDataKeys {
    public static final DataKey<VirtualFile> VIRTUAL_FILE = DataKey.create("virtualFile");
    public static final DataKey<Project> PROJECT = DataKey.create("project");
    public static final DataKey<com.intellij.openapi.editor.Editor> EDITOR = DataKey.create("editor");

    public static final DataKey<com.intellij.psi.PsiFile> PSI_FILE = DataKey.create("psi.File");
}
