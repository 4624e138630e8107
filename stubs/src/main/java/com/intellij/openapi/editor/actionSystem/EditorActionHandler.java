// Stand-in of the host platform: what an editor action (such as Enter) does to the editor.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;

public abstract class EditorActionHandler {
    public abstract void execute(Editor editor, DataContext dataContext);
}
