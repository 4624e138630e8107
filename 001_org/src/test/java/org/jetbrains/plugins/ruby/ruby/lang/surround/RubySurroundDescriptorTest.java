/*
 * Checks the Ruby surround descriptor registered under the surroundDescriptor extension point. It
 * parses three assignments and asks the descriptor for the statements inside a selection. It then
 * applies the "if ... end" surrounder and compares both the rewritten text and the placeholder
 * range that the surrounder returns. A second file holds only blank lines between two statements,
 * and a selection there must yield no elements.
 */
package org.jetbrains.plugins.ruby.ruby.lang.surround;

import com.intellij.idea.Launcher;
import com.intellij.lang.surroundWith.SurroundDescriptor;
import com.intellij.lang.surroundWith.Surrounder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

public class RubySurroundDescriptorTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void selectedStatementsGetSurroundedWithIf() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      // The cast and get(0) rely on the first extension of that point being a SurroundDescriptor.
      final SurroundDescriptor descriptor = (SurroundDescriptor)launcher.getApplication().getExtensions("com.intellij.lang.surroundDescriptor").get(0);
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("a.rb", RubyLanguage.INSTANCE, "a = 1\nb = 2\nc = 3\n");
      // Each line "a = 1\n" is six characters, so offsets 0 to 11 end right after "b = 2". The
      // first two statements are expected to be chosen, and "c = 3" stays outside.
      final PsiElement[] elements = descriptor.getElementsToSurround(file, 0, 11);
      for (Surrounder surrounder : descriptor.getSurrounders()) {
        if (surrounder.getTemplateDescription().equals("if ... end")) {
          // surroundElements returns the range of the placeholder in the new text, so applying
          // substring to the file text must give the word condition.
          assertEquals("condition", surrounder.surroundElements(launcher.getProject(), null, elements).substring(file.getText()));
        }
      }
      assertEquals("if condition\na = 1\nb = 2\nend\nc = 3\n", file.getText());
      // only the blank lines between two statements: nothing to surround
      final PsiFile blank = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("b.rb", RubyLanguage.INSTANCE, "a = 1\n\n\nb = 2\n");
      // Offset 6 is the first newline after "a = 1\n" and offset 8 is where b begins, so the range
      // covers exactly the two empty lines.
      assertEquals(0, descriptor.getElementsToSurround(blank, 6, 8).length);
    }
    finally {
      // Both are disposed in finally, so a failing assertion still releases the project and the
      // application.
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
