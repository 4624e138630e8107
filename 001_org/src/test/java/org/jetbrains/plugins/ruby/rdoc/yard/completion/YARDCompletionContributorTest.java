/*
 * Calls the registered YARD completion contributor directly at chosen offsets of a Ruby file and
 * collects the lookup strings it adds. complete() places the caret right after the first
 * occurrence of a text and matches against the given prefix. Tags are expected only in comments
 * that directly precede a method.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.idea.Launcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class YARDCompletionContributorTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private static List<String> complete(YARDCompletionContributor contributor, PsiFile file, String before, String prefix) {
    final List<String> result = new ArrayList<String>();
    // The caret goes right after the text, and the element is taken at offset - 1, so it is the
    // token that ends there, e.g. the comment token of "# @par".
    final int offset = file.getText().indexOf(before) + before.length();
    contributor.fillCompletionVariants(new CompletionParameters(file.findElementAt(offset - 1), offset),
                                       new CompletionResultSet(element -> result.add(element.getLookupString()), new PrefixMatcher(prefix)));
    return result;
  }

  @Test
  public void tagsAreOfferedAtTheStartOfMethodComments() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      YARDCompletionContributor contributor = null;
      for (Object extension : launcher.getApplication().getExtensions("com.intellij.completion.contributor")) {
        if (extension instanceof YARDCompletionContributor) contributor = (YARDCompletionContributor)extension;
      }
      PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("a.rb", RubyLanguage.INSTANCE,
        "# @r\nx = 1\nclass A\n  # @par\n  # see the ra\n  def foo(a)\n  end\n  # \n  def bar\n  end\nend\n");
      assertEquals("[@param]", complete(contributor, file, "# @par", "par").toString());
      // "  # " first occurs in the line "  # @par", so this completes right after its "# " with an
      // empty prefix, and all four tags are offered.
      assertEquals("[@param, @return, @raise, @deprecated]", complete(contributor, file, "  # ", "").toString());
      // Plain comment text is not at a tag position, and a comment above a statement instead of a
      // method gets no tags.
      assertEquals("[]", complete(contributor, file, "see the ra", "ra").toString());
      assertEquals("[]", complete(contributor, file, "# @r", "r").toString());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
