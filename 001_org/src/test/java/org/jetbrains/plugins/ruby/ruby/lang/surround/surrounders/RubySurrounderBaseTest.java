/*
 * Drives two surrounders directly on parsed Ruby text. The while surrounder wraps the second and
 * third statements, and its returned range must point at the placeholder. The brace surrounder
 * then wraps the first statement in parentheses in the file that the while surrounder has already
 * rewritten.
 */
package org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders;

import static org.junit.Assert.assertEquals;

import com.intellij.idea.Launcher;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RubySurrounderBaseTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void statementsAreWrappedAndThePlaceholderSelected() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText(
        "s.rb", RubyLanguage.INSTANCE, "x = 0\na = 1\nb = 2\n");
      // "x = 0\n" and "a = 1\n" are six characters each, so offset 6 is the start of "a = 1" and
      // offset 12 is the start of "b = 2". getStatement lifts each leaf to its whole statement.
      final PsiElement first = RubyPsiUtil.getInstance().getStatement(file.findElementAt(6));
      final PsiElement last = RubyPsiUtil.getInstance().getStatement(file.findElementAt(12));
      // first.getNextSibling() is the element lying between the two statements, so the surrounder
      // is handed that separating element as well.
      final TextRange range = new RubyWhileSurrounder().surroundElements(
        launcher.getProject(), null, new PsiElement[]{first, first.getNextSibling(), last});
      assertEquals("x = 0\nwhile condition\na = 1\nb = 2\nend\n", file.getText());
      assertEquals("condition", range.substring(file.getText()));

      final PsiElement x = RubyPsiUtil.getInstance().getStatement(file.findElementAt(0));
      new RubyBraceSurrounder().surroundElements(launcher.getProject(), null, new PsiElement[]{x});
      // Only the first 13 characters are compared: "(x = 0)\n" is eight and "while" is five. This
      // shows the parentheses went in and the while block still follows.
      assertEquals("(x = 0)\nwhile", file.getText().substring(0, 13));
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
