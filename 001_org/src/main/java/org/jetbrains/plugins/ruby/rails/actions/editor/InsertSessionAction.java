/*
 * Inserts the Rails snippet session[:user] at a caret and leaves the key user selected, so typing
 * replaces it.
 */
package org.jetbrains.plugins.ruby.rails.actions.editor;

import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.EditorModificationUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.actions.editor.RubyEditorAction;

public class InsertSessionAction extends RubyEditorAction {
    @Override
  public void execute(@NotNull Caret caret) {
    EditorModificationUtil.insertStringAtCaret(caret.getEditor(), "session[:user]");
    // Insertion leaves the caret after "]"; stepping back 5 lands before "user", then forward 4
    // with selection on selects exactly "user".
    caret.moveCaretRelatively(-5, 0, false, true);
    caret.moveCaretRelatively(+4, 0, true, true);
  }

  @Override
  public String getId() {
    return "InsertSession";
  }

  @Override
  public String[] getFileTypes() {
    return null;
  }
}
