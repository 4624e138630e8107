/*
 * Checks the override handler with the caret inside subclass B. The handler's member chooser is
 * replaced by a function that records the names offered and picks the first, and then the handler
 * is invoked. The file is written to disk before the launcher starts and found through the local
 * file system. Its single-root document is the one the editor is created on.
 */
package org.jetbrains.plugins.ruby.ruby.actions.override;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.idea.Launcher;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.psi.PsiFile;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.util.Function;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

public class RubyOverrideHandlerTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void superclassMethodsAreOfferedAndTheChosenOneIsOverridden() throws Exception {
    final String text = "class A\n  def foo(x)\n  end\n  def bar\n  end\nend\nclass B < A\n  def bar\n  end\nend\n";
    final File io = folder.newFile("a.rb");
    Files.write(io.toPath(), text.getBytes());
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      // The handler is the first registered override extension; the cast fails if that extension
      // is of another class.
      final RubyOverrideHandler handler =
        (RubyOverrideHandler)launcher.getApplication().getExtensions("com.intellij.codeInsight.overrideMethod").get(0);
      final PsiFile file = PsiManager.getInstance(launcher.getProject()).findFile(LocalFileSystem.getInstance().findFileByIoFile(io));
      final Document document = ((SingleRootFileViewProvider)file.getViewProvider()).getDocument();
      final Editor editor = EditorFactory.getInstance().createEditor(document, launcher.getProject());
      // lastIndexOf finds the def bar inside B, not the one in A.
      editor.getCaretModel().moveToOffset(text.lastIndexOf("def bar"));
      final List<String> offered = new ArrayList<String>();
      handler.setMemberChooser(new Function<List<ClassMember>, List<ClassMember>>() {
        public List<ClassMember> fun(List<ClassMember> members) {
          for (ClassMember member : members) {
            offered.add(member.getText());
          }
          // Only the first offered member is returned as the choice.
          return members.subList(0, 1);
        }
      });
      handler.invoke(launcher.getProject(), editor, file);
      // Only foo is offered, because B already defines bar.
      assertEquals("[foo]", offered.toString());
      // The override, with a call to super in its body, is inserted just before B's closing end,
      // and nothing else changes. In the expected text it has no indent.
      assertEquals(text.substring(0, text.length() - "end\n".length()) + "def foo(x)\n  super\nend\nend\n", document.getText());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
