/*
 * Checks that the YARD tag removal fix deletes a chosen range of comment lines from a Ruby file
 * held in memory. Comments are collected in document order, and the fix is applied twice to the
 * same list, with the file text checked after each.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.inspections;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class RemoveTagQuickfixTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void removesTheTagsCommentLines() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("a.rb", RubyLanguage.INSTANCE,
        "# Adds.\n# @param [Integer] a the first\n#   summand\n# @param b\ndef add(a, b)\nend\n");
      // The four comments are the summary, the first @param, its indented continuation and the
      // @param for b. The indices given to the fix refer to this list.
      List<PsiComment> comments = new ArrayList<PsiComment>(PsiTreeUtil.findChildrenOfType(file, PsiComment.class));
      assertEquals(4, comments.size());
      new RemoveTagQuickfix(comments, 1, 2).applyFix(launcher.getProject(), null);
      assertEquals("# Adds.\n# @param b\ndef add(a, b)\nend\n", file.getText());
      new RemoveTagQuickfix(comments, 3, 3).applyFix(launcher.getProject(), null);
      // Removing the last tag leaves an empty line where it stood, before the def.
      assertEquals("# Adds.\n\ndef add(a, b)\nend\n", file.getText());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
