/*
 * Checks the Smart Enter processor on a Ruby block opened in an ERB tag. The helper builds an ERB
 * file and an editor with the same text, puts the caret before the first "%>", runs the processor
 * on the Ruby tree and marks the final caret with "|". An open "if" gets a closing tag aligned
 * with it, and text whose block is already closed stays the same.
 */
package org.jetbrains.plugins.ruby.erb.codeInsight;

import static org.junit.Assert.assertEquals;

import com.intellij.codeInsight.editorActions.smartEnter.SmartEnterProcessor;
import com.intellij.idea.Launcher;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;

import org.jetbrains.plugins.ruby.erb.ERbFileType;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ERbRubySmartEnterProcessorTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void unclosedBlockInATagGetsAnEndTag() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      // Takes the first registered Smart Enter processor and assumes it is the one that handles
      // ERB.
      final SmartEnterProcessor processor = (SmartEnterProcessor)launcher.getApplication().getExtensions("com.intellij.lang.smartEnterProcessor").get(0);
      // Worked example: for "  <% if x %>" the processor adds an indented line holding the caret
      // and a "<% end %>" that keeps the two spaces of the opening tag.
      assertEquals("  <% if x %>\n  |\n  <% end %>", smartEnter(launcher, processor, "  <% if x %>"));
      // The block is already closed, so the text stays the same and holds no "|", which means
      // process returned false.
      assertEquals("<% if x %><% end %>", smartEnter(launcher, processor, "<% if x %><% end %>"));
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }

  /** The text after Smart Enter with the caret before the tag's "%>", with "|" at the caret where the processor acted. */
  private static String smartEnter(Launcher launcher, SmartEnterProcessor processor, String text) {
    final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("a.html.erb", ERbFileType.ERB, text);
    // The editor works on a new document built from the text, not on the PSI file's own document,
    // so only the editor text shows the result.
    final Editor editor = new EditorImpl(new DocumentImpl(text), launcher.getProject());
    // indexOf finds the first "%>", which closes the opening tag in both test inputs.
    editor.getCaretModel().moveToOffset(text.indexOf("%>"));
    // The processor gets the view provider's Ruby tree, not the ERB tree that createFileFromText
    // returns.
    final boolean done = processor.process(launcher.getProject(), editor, file.getViewProvider().getPsi(RubyLanguage.INSTANCE));
    final String result = editor.getDocument().getText();
    final int caret = editor.getCaretModel().getOffset();
    // The caret marker is added only when the processor reports that it acted.
    return done ? result.substring(0, caret) + "|" + result.substring(caret) : result;
  }
}
