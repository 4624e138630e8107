/*
 * Runs the editor actions that insert a params or session lookup, and checks both the inserted
 * text and what is left selected. The run helper opens an editor on the given text with the caret
 * at its end. It fires the action with a data context that supplies only that editor. It then
 * returns the document with the selection wrapped in angle brackets.
 */
package org.jetbrains.plugins.ruby.rails.actions.editor;

import com.intellij.idea.Launcher;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.impl.DocumentImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class InsertParamsActionTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private static String run(Launcher launcher, Class<?> actionClass, String text) {
    AnAction action = null;
    // Scans the registered actions for an instance of the class; the last match is used.
    for (Object o : launcher.getApplication().getExtensions("actions")) {
      if (actionClass.isInstance(o)) action = (AnAction)o;
    }
    assertNotNull(action);
    Editor editor = EditorFactory.getInstance().createEditor(new DocumentImpl(text), launcher.getProject());
    editor.getCaretModel().moveToOffset(text.length());
    // Every data key except EDITOR answers null, so the action has to work from the editor alone.
    DataContext context = id -> CommonDataKeys.EDITOR.getName().equals(id) ? editor : null;
    action.actionPerformed(new AnActionEvent(context, new Presentation(), "EditorPopup"));
    String result = editor.getDocument().getText();
    // Worked example: text "a[:id]" with "id" selected comes back as "a[:<id>]", and an empty
    // selection shows as "<>" at the caret.
    return result.substring(0, editor.getSelectionModel().getSelectionStart()) + "<" +
           result.substring(editor.getSelectionModel().getSelectionStart(), editor.getSelectionModel().getSelectionEnd()) + ">" +
           result.substring(editor.getSelectionModel().getSelectionEnd());
  }

  @Test
  public void insertsKeyAndSelectsIt() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    // The action appends params[:id] and leaves id selected, so the key can be typed over.
    assertEquals("@post = Post.find(params[:<id>]", run(launcher, InsertParamsAction.class, "@post = Post.find("));
    assertEquals("current = session[:<user>]", run(launcher, InsertSessionAction.class, "current = "));
    launcher.getApplication().dispose();
  }
}
