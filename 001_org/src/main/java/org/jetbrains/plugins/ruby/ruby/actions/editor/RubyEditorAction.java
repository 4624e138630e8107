package org.jetbrains.plugins.ruby.ruby.actions.editor;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An editor action of the Ruby support: it changes the text at the caret of the editor it is
 * invoked in, and is offered only in files of the types it names.
 */
public abstract class RubyEditorAction extends AnAction {
  /**
   * Does the action's change at the caret.
   */
  public abstract void execute(@NotNull Caret caret);

  @NonNls
  public abstract String getId();

  /**
   * Names of the file types the action works in, null for every type.
   */
  @Nullable
  public abstract String[] getFileTypes();

  @Override
  public void update(final AnActionEvent e) {
    e.getPresentation().setEnabled(e.getData(CommonDataKeys.EDITOR) != null && isAvailableIn(e.getData(CommonDataKeys.VIRTUAL_FILE)));
  }

  private boolean isAvailableIn(@Nullable final VirtualFile file) {
    final String[] fileTypes = getFileTypes();
    if (fileTypes == null) return true;
    if (file == null) return false;
    for (String fileType : fileTypes) {
      if (fileType.equals(file.getFileType().getName())) return true;
    }
    return false;
  }

  @Override
  public void actionPerformed(final AnActionEvent e) {
    final Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (editor == null || !isAvailableIn(e.getData(CommonDataKeys.VIRTUAL_FILE))) return;
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      public void run() {
        execute(editor.getCaretModel().getCurrentCaret());
      }
    });
  }
}
