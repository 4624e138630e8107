package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import static org.junit.Assert.assertEquals;

import com.intellij.codeInsight.completion.CompletionConfidence;
import com.intellij.idea.Launcher;
import com.intellij.lang.ASTNode;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.util.ThreeState;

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
      final CompletionConfidence confidence =
        (CompletionConfidence)launcher.getApplication().getExtensions("com.intellij.completion.confidence").get(0);
      final String text = "total = 1 # sum up\n";
      final ASTNode root = new RubyParser(LanguageLevel.DEFAULT).parse(
        new IFileElementType(RubyLanguage.INSTANCE),
        new PsiBuilderImpl(new RubyLexer(), TokenBNF.tWHITESPACES, TokenBNF.tCOMMENTS, text));
      final int inComment = text.indexOf("sum");
      assertEquals(ThreeState.YES, confidence.shouldSkipAutopopup(root.findLeafElementAt(inComment).getPsi(), null, inComment));
      assertEquals(ThreeState.UNSURE, confidence.shouldSkipAutopopup(root.findLeafElementAt(0).getPsi(), null, 0));
    }
    finally {
      launcher.getApplication().dispose();
    }
  }
}
