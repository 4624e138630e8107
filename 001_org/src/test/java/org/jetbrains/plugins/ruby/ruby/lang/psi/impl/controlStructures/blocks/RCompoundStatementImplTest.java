/*
 * Parses a two-assignment Ruby file and checks that its compound statement keeps its statement
 * list in step with edits. An expression built by the element factory is inserted after the last
 * statement, and then the middle statement is removed. The launcher is started on a temporary
 * folder, and its project and then its application are disposed in the finally block.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import static org.junit.Assert.assertEquals;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RCompoundStatementImplTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void statementsFollowEditsAndRemovalTakesTheLineEndBefore() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText(
        "c.rb", RubyLanguage.INSTANCE, "a = 1\nb = 2\n");
      final RCompoundStatementImpl body = PsiTreeUtil.findChildOfType(file, RCompoundStatementImpl.class);
      assertEquals(2, body.getStatements().size());

      // The anchor is the statement at index 1, "b = 2", so the new "c" goes after it and the
      // count grows from 2 to 3.
      body.addAfter(RubyElementFactory.createElementFromText(body, "c"), body.getStatements().get(1));
      assertEquals(3, body.getStatements().size());

      body.removeStatement(body.getStatements().get(1));
      // Removing "b = 2" also drops the line break that came before it, so exactly one newline
      // separates "a = 1" from "c". trim only strips whitespace at the outer ends.
      assertEquals("a = 1\nc", body.getText().trim());
      assertEquals(2, body.getStatements().size());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
