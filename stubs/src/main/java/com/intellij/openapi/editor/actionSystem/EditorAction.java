// Stand-in of the host platform: an action done in the editor of its place by its handler; without an editor it
// is disabled.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.editor.Editor;

public abstract class EditorAction extends AnAction {
    private final EditorActionHandler myHandler;

    protected EditorAction(EditorActionHandler handler) {
        myHandler = handler;
    }

    public final EditorActionHandler getHandler() {
        return myHandler;
    }

    @Override
    public void update(AnActionEvent e) {
        final DataContext dataContext = e.getDataContext();
        final Editor editor = CommonDataKeys.EDITOR.getData(dataContext);
        if (editor == null) {
            e.getPresentation().setEnabled(false);
        }
        else {
            update(editor, e.getPresentation(), dataContext);
        }
    }

    public void update(Editor editor, Presentation presentation, DataContext dataContext) {
        presentation.setEnabled(myHandler.isEnabled(editor, dataContext));
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        final DataContext dataContext = e.getDataContext();
        final Editor editor = CommonDataKeys.EDITOR.getData(dataContext);
        // Unlike the platform, which runs the handler inside a named undoable command, the handler
        // runs here directly with no command around it.
        if (editor != null) myHandler.execute(editor, dataContext);
    }
}
