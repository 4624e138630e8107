/*
 * Checks that the Sprockets completion contributor offers the directive keywords only while the
 * caret is inside the keyword of a directive comment. The contributor is taken from the extensions
 * registered under the completion contributor point of a freshly launched application. The helper
 * complete feeds a position element and a caret offset to fillCompletionVariants and collects each
 * lookup string in the order the result set receives it. Because of that ordering, the expected
 * list must match SprocketsConstants.KEYWORDS in order.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.idea.Launcher;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.tree.IElementType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class SprocketsCompletionContributorTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Every test element is built with this one element type, so the cases differ only in element
   * class and text.
   */
  private static final IElementType COMMENT = new IElementType("COMMENT", null);

  /**
   * Returns an empty list when the contributor adds no variant for this position and offset.
   */
  private static List<String> complete(CompletionContributor contributor, PsiElement position, int offset) {
    List<String> variants = new ArrayList<String>();
    contributor.fillCompletionVariants(new CompletionParameters(position, offset),
                                       new CompletionResultSet((LookupElement e) -> variants.add(e.getLookupString())));
    return variants;
  }

  @Test
  public void directiveKeywordsOfferedOnlyWhileTypingKeywordOfComment() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    CompletionContributor contributor = null;
    // If more than one registered contributor is a Sprockets one, the last wins; if none is, the
    // variable stays null and the assertion below fails.
    for (Object o : launcher.getApplication().getExtensions("com.intellij.completion.contributor")) {
      if (o instanceof SprocketsCompletionContributor) contributor = (CompletionContributor)o;
    }
    assertNotNull(contributor);
    // Offset 6 in "//= req" falls inside the partial keyword req after the //= marker.
    assertEquals(Arrays.asList(SprocketsConstants.KEYWORDS), complete(contributor, new PsiCommentImpl(COMMENT, "//= req"), 6));
    assertEquals(Arrays.asList(SprocketsConstants.KEYWORDS),
                 complete(contributor, new PsiCommentImpl(COMMENT, "/*\n *= requ\n */"), 8));
    // Offset 14 in "//= require foo" lies in the argument foo, past the keyword, so nothing is
    // offered.
    assertTrue(complete(contributor, new PsiCommentImpl(COMMENT, "//= require foo"), 14).isEmpty());
    // A comment without the = marker gets no keywords.
    assertTrue(complete(contributor, new PsiCommentImpl(COMMENT, "// plain"), 4).isEmpty());
    // The same text as a plain leaf that is not a comment element gets nothing, so the element
    // must be a comment.
    assertTrue(complete(contributor, new LeafPsiElement(COMMENT, "//= req"), 6).isEmpty());
    launcher.getApplication().dispose();
  }
}
