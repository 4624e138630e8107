/*
 * Checks which references a YARD comment carries and what they resolve to, both for a method's
 * @param tags and for a tag under a @!method directive. A helper turns each reference of one
 * comment into its class name, the text it covers and the first line of its target. This lets a
 * whole comment's references be compared as one list string. The launcher is started per test, and
 * its project and application are disposed even when an assertion fails.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.references;

import static org.junit.Assert.assertEquals;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The references of YARD comments, as the registered reference contributor gives them to a comment.
 */
public class YARDReferenceProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * The comment index is zero-based among the file's comments in document order.
   */
  private static List<String> references(PsiFile file, int comment) {
    final PsiComment element = new ArrayList<PsiComment>(PsiTreeUtil.findChildrenOfType(file, PsiComment.class)).get(comment);
    final List<String> result = new ArrayList<String>();
    for (PsiReference reference : element.getReferences()) {
      final PsiElement target = reference.resolve();
      // Only the first line of a target is kept, so the resolved class shows as "class Account"
      // rather than its whole body. A reference that resolves to nothing shows as null.
      result.add(reference.getClass().getSimpleName() + ":" + reference.getRangeInElement().substring(element.getText()) + "->" +
                 (target == null ? null : target.getText().split("\n")[0]));
    }
    return result;
  }

  @Test
  public void parameterNamesAndTypesOfAMethodAndOfAMethodDirective() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText(
        "a.rb", RubyLanguage.INSTANCE, "class Account\nend\n# @param [Account] from\n# @param [Account] dest\ndef transfer(from, to)\nend\n" +
                                       "# @!method find(id)\n#   @param id\n");
      assertEquals("[YARDReference:Account->class Account, YARDParameterReference:from->from]", references(file, 0).toString());
      // transfer has no parameter dest, so its parameter reference resolves to null while the type
      // reference still finds the class.
      assertEquals("[YARDReference:Account->class Account, YARDParameterReference:dest->null]", references(file, 1).toString());
      // Index 3 is the indented @param under the directive; the directive comment itself, index 2,
      // is not checked.
      assertEquals("[YARDDocumentationParameterReference:id->null]", references(file, 3).toString());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
