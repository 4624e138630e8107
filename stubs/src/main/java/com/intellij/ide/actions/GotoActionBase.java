// Stand-in of the host platform: an action that opens a "go to" popup: it runs only in a project when it
// requires one, starts the popup with the editor's selected text, and hands the element chosen to a callback.
package com.intellij.ide.actions;

import com.intellij.ide.util.gotoByName.ChooseByNamePopup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;

public abstract class GotoActionBase extends AnAction {
    protected abstract void gotoActionPerformed(AnActionEvent e);

    protected boolean requiresProject() {
        return true;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        if (requiresProject() && e.getProject() == null) return;
        gotoActionPerformed(e);
    }

    /** The file the action was invoked in. */
    protected static PsiElement getPsiContext(AnActionEvent e) {
        return e.getData(CommonDataKeys.PSI_FILE);
    }

    /** The text the popup starts with (the editor's selection on one line, if asked for), and the index selected first. */
    protected Pair<String, Integer> getInitialText(boolean useEditorSelection, AnActionEvent e) {
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        if (useEditorSelection && editor != null && editor.getSelectionModel().hasSelection()) {
            SelectionModel selection = editor.getSelectionModel();
            String text = editor.getDocument().getText().substring(selection.getSelectionStart(), selection.getSelectionEnd());
            if (text.indexOf('\n') < 0) return Pair.create(text, 0);
        }
        return Pair.create("", 0);
    }

    protected <T> void showNavigationPopup(GotoActionCallback<T> callback, String findUsagesTitle, ChooseByNamePopup popup) {
        popup.invoke(element -> callback.elementChosen(popup, element));
    }

    public abstract static class GotoActionCallback<T> {
        public abstract void elementChosen(ChooseByNamePopup popup, Object element);
    }
}
