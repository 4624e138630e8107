/*
 * Inserts the Rails snippet params[:id] at a caret and leaves the key id selected, so typing
 * replaces it.
 */
package org.jetbrains.plugins.ruby.rails.actions.editor;

import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.EditorModificationUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.actions.editor.RubyEditorAction;

public class InsertParamsAction extends RubyEditorAction {
    @Override
  public void execute(@NotNull Caret caret) {
    EditorModificationUtil.insertStringAtCaret(caret.getEditor(), "params[:id]");
    // Insertion leaves the caret after "]"; stepping back 3 lands before "id", then stepping
    // forward 2 with selection on selects exactly "id".
    caret.moveCaretRelatively(-3, 0, false, true);
    caret.moveCaretRelatively(+2, 0, true, true);
  }

  @Override
  public String getId() {
    return "InsertParams";
  }

  @Nullable
  @Override
  public String[] getFileTypes() {
    return null;
  }
}
