/*
 * Drives the in-place local-variable rename handler the way an editor does. An editor is created
 * on the parsed file's document and the caret is placed on one occurrence. Invoking the handler
 * then starts a live template with one segment per occurrence. Text typed into one segment reaches
 * every occurrence when the template is finished with gotoEnd. The handler is taken as the first
 * registered renameHandler extension, so the cast depends on it being listed first.
 */
package org.jetbrains.plugins.ruby.ruby.lang.rename;

import com.intellij.codeInsight.template.impl.TemplateManagerImpl;
import com.intellij.codeInsight.template.impl.TemplateState;
import com.intellij.idea.Launcher;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.SingleRootFileViewProvider;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RubyInplaceVariableRenameHandlerTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void nameTypedAtOneUseRenamesTheLocalVariableEverywhere() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final RubyInplaceVariableRenameHandler handler =
        (RubyInplaceVariableRenameHandler)launcher.getApplication().getExtensions("com.intellij.renameHandler").get(0);
      final String text = "def m\n  a = 1\n  puts a\nend\n";
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("a.rb", RubyLanguage.INSTANCE, text);
      final Document document = ((SingleRootFileViewProvider)file.getViewProvider()).getDocument();
      final Editor editor = EditorFactory.getInstance().createEditor(document, launcher.getProject());
      // lastIndexOf("a") puts the caret on the a in puts a. The rename starts from a use, not from
      // the assignment.
      editor.getCaretModel().moveToOffset(text.lastIndexOf("a"));
      assertTrue(handler.isAvailableOnDataContext(editor, file));
      handler.invoke(launcher.getProject(), editor, file, null);

      final TemplateState state = TemplateManagerImpl.getTemplateState(editor);
      // Two segments: the a in a = 1 and the a in puts a.
      assertEquals(2, state.getSegmentsCount());
      final TextRange typedInto = state.getSegmentRange(1);
      // Only segment 1 is typed into. gotoEnd(false) ends the template without breaking it off,
      // which copies "total" into the other segment.
      document.replaceString(typedInto.getStartOffset(), typedInto.getEndOffset(), "total");
      state.gotoEnd(false);
      assertEquals("def m\n  total = 1\n  puts total\nend\n", document.getText());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }

  @Test
  public void aVariableWrittenInABlockStaysTheMethodsOne() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final RubyInplaceVariableRenameHandler handler =
        (RubyInplaceVariableRenameHandler)launcher.getApplication().getExtensions("com.intellij.renameHandler").get(0);
      final String text = "def m\n  total = 0\n  [1].each { |i| total += i }\n  total = total + 1\nend\n";
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("a.rb", RubyLanguage.INSTANCE, text);
      final Document document = ((SingleRootFileViewProvider)file.getViewProvider()).getDocument();
      final Editor editor = EditorFactory.getInstance().createEditor(document, launcher.getProject());
      // The caret sits on total inside the block. Because total is assigned before the block, the
      // block's total is the method's variable. All four occurrences are renamed, including both
      // in total = total + 1.
      editor.getCaretModel().moveToOffset(text.indexOf("total +="));
      handler.invoke(launcher.getProject(), editor, file, null);

      final TemplateState state = TemplateManagerImpl.getTemplateState(editor);
      final TextRange typedInto = state.getSegmentRange(1);
      document.replaceString(typedInto.getStartOffset(), typedInto.getEndOffset(), "sum");
      state.gotoEnd(false);
      assertEquals("def m\n  sum = 0\n  [1].each { |i| sum += i }\n  sum = sum + 1\nend\n", document.getText());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
