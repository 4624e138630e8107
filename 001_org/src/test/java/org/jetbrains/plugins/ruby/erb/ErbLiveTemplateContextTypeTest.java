/*
 * Checks the ERB live template context type from the registered live template contexts. It lexes a
 * template with the highlighter that the context creates and records, for each token, its type,
 * whether it gets any highlighting, and its text. It then checks that the context accepts an ERB
 * file and rejects an RDoc file.
 */
package org.jetbrains.plugins.ruby.erb;

import com.intellij.idea.Launcher;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.PsiFileFactory;
import org.jetbrains.plugins.ruby.rdoc.RDocFileType;
import org.jetbrains.plugins.ruby.erb.html.ErbLiveTemplateContextType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class ErbLiveTemplateContextTypeTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void highlighterFindsTagsAndComments() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    ErbLiveTemplateContextType context = null;
    // Keeps the last matching extension; the assertion below fails the test if none is registered.
    for (Object extension : launcher.getApplication().getExtensions("com.intellij.liveTemplateContext")) {
      if (extension instanceof ErbLiveTemplateContextType) context = (ErbLiveTemplateContextType)extension;
    }
    assertNotNull(context);
    SyntaxHighlighter highlighter = context.createHighlighter();
    Lexer lexer = highlighter.getHighlightingLexer();
    // The input covers the "<%%" escape, an output tag, a "<%-" tag closed by "-%>" and a comment
    // tag.
    lexer.start("<p><%% <%= @a %></p>\n<%- if x -%><%# note %>");
    List<String> tokens = new ArrayList<String>();
    for (; lexer.getTokenType() != null; lexer.advance()) {
      // Each entry reads type, then "*" when the highlighter gives the token at least one key,
      // then ":" and the token text.
      tokens.add(lexer.getTokenType() + (highlighter.getTokenHighlights(lexer.getTokenType()).length > 0 ? "*" : "") + ":" + lexer.getTokenText());
    }
    // Worked example: "<%% " stays inside the template characters, delimiters and comment tokens
    // carry "*", and Ruby code and plain HTML do not; "<%-" is a SCRIPTLET_START and "-%>" an
    // OMIT_NEW_LINE token.
    assertEquals("[TEMPLATE_CHARACTERS_IN_RHTML:<p><%% , EXPRESSION_START*:<%=, RUBY_CODE_IN_ERB: @a , SCRIPTLET_END*:%>, " +
                 "TEMPLATE_CHARACTERS_IN_RHTML:</p>\n, SCRIPTLET_START*:<%-, RUBY_CODE_IN_ERB: if x , OMIT_NEW_LINE*:-%>, " +
                 "ERB_COMMENT_START*:<%#, ERB_COMMENT_CHARACTERS*: note , ERB_COMMENT_END*:%>]", tokens.toString());
    // Offset 0 of an ERB file is in context, and the same offset of an RDoc file is not.
    assertTrue(context.isInContext(PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("a.erb", ERbFileType.ERB, "<%= 1 %>"), 0));
    assertFalse(context.isInContext(PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("a.rdoc", RDocFileType.RDOC, "x"), 0));
    // Not in a finally block, so a failed assertion leaves the application undisposed.
    launcher.getApplication().dispose();
  }
}
