// Stand-in of the host platform: more of the project's open editors; here they are all in one window, never
// split or undocked.
package com.intellij.openapi.fileEditor.ex;

import com.intellij.openapi.project.Project;

public class FileEditorManagerEx {
    private static final FileEditorManagerEx INSTANCE = new FileEditorManagerEx();

    public static FileEditorManagerEx getInstanceEx(Project project) {
        return INSTANCE;
    }

    public boolean hasSplitOrUndockedWindows() {
        return false;
    }
}
