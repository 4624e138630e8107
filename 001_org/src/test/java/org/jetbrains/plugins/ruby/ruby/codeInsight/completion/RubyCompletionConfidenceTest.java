/*
 * Checks two completion extensions registered with the application. The confidence extension says
 * autopopup must be skipped inside a comment, but leaves the choice open on code. The preselection
 * provider turns off preselecting the first suggestion in Ruby files and keeps it in RDoc files.
 * The first test parses Ruby text straight into an AST, while the second builds files through the
 * file factory.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.intellij.codeInsight.completion.CompletionConfidence;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionPreselectionBehaviourProvider;
import com.intellij.idea.Launcher;
import com.intellij.lang.ASTNode;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.util.ThreeState;

import org.jetbrains.plugins.ruby.rdoc.RDocLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyLexer;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyParser;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RubyCompletionConfidenceTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void noAutopopupInComments() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      // The first extension under this name is taken as the one under test.
      final CompletionConfidence confidence =
        (CompletionConfidence)launcher.getApplication().getExtensions("com.intellij.completion.confidence").get(0);
      final String text = "total = 1 # sum up\n";
      // RubyParser runs over a PsiBuilderImpl fed by RubyLexer, with whitespace and comment tokens
      // as the skipped sets. This gives an AST straight from the text, with no file in the
      // project.
      final ASTNode root = new RubyParser(LanguageLevel.DEFAULT).parse(
        new IFileElementType(RubyLanguage.INSTANCE),
        new PsiBuilderImpl(new RubyLexer(), TokenBNF.tWHITESPACES, TokenBNF.tCOMMENTS, text));
      // The offset of "sum" falls inside the comment "# sum up".
      final int inComment = text.indexOf("sum");
      // YES means the autopopup is skipped at a leaf inside the comment.
      assertEquals(ThreeState.YES, confidence.shouldSkipAutopopup(root.findLeafElementAt(inComment).getPsi(), null, inComment));
      // Offset 0 is the start of "total", plain code. UNSURE leaves the decision to other sources.
      assertEquals(ThreeState.UNSURE, confidence.shouldSkipAutopopup(root.findLeafElementAt(0).getPsi(), null, 0));
    }
    finally {
      // Only the application is disposed in this test.
      launcher.getApplication().dispose();
    }
  }

  @Test
  public void firstItemPreselectedOutsideRubyOnly() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      // The first registered preselection provider is the one checked.
      final CompletionPreselectionBehaviourProvider provider = (CompletionPreselectionBehaviourProvider)
        launcher.getApplication().getExtensions("com.intellij.completion.preselectionBehaviourProvider").get(0);
      final PsiFileFactory factory = PsiFileFactory.getInstance(launcher.getProject());
      final PsiFile ruby = factory.createFileFromText("a.rb", RubyLanguage.INSTANCE, "total = 1\n");
      // Offset 1 lies inside "total" in a Ruby file, and the first suggestion is not preselected
      // there.
      assertFalse(provider.shouldPreselectFirstSuggestion(new CompletionParameters(ruby.findElementAt(1), 1)));
      final PsiFile rdoc = factory.createFileFromText("a.rdoc", RDocLanguage.INSTANCE, "= Title\n");
      // In "= Title", offset 3 is the "i" of Title. In an RDoc file the first suggestion is
      // preselected.
      assertTrue(provider.shouldPreselectFirstSuggestion(new CompletionParameters(rdoc.findElementAt(3), 3)));
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
