// Stand-in of the host platform: what an editor action does in an editor, and whether it can there.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;

public abstract class EditorActionHandler {
    public abstract void execute(Editor editor, DataContext dataContext);

    public boolean isEnabled(Editor editor, DataContext dataContext) {
        return true;
    }
}
