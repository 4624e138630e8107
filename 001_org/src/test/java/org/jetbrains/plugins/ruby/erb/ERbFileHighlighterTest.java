/*
 * Checks that the ERB syntax highlighter gives text attributes only to tag delimiters and comment
 * tokens. The test finds the highlighter among the application's registered highlighter extensions
 * and lexes a small template with its highlighting lexer. It records each coloured token as its
 * text, "=", and the key's external name, then compares the joined string.
 */
package org.jetbrains.plugins.ruby.erb;

import com.intellij.idea.Launcher;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import org.jetbrains.plugins.ruby.erb.highlighting.ERbFileHighlighterImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class ERbFileHighlighterTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void coloursDelimitersAndCommentsButNotTextOrCode() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      SyntaxHighlighter highlighter = null;
      // The loop keeps the last registered extension that is an ERB highlighter; if none is
      // registered, highlighter stays null and the lexer call below throws.
      for (Object each : launcher.getApplication().getExtensions("com.intellij.syntaxHighlighter")) {
        if (each instanceof ERbFileHighlighterImpl) highlighter = (SyntaxHighlighter)each;
      }
      String text = "<p><%= a %></p><%# note %>";
      Lexer lexer = highlighter.getHighlightingLexer();
      lexer.start(text);
      StringBuilder coloured = new StringBuilder();
      for (; lexer.getTokenType() != null; lexer.advance()) {
        // A token with no keys adds nothing, so the plain HTML and the Ruby code " a " are absent
        // from the expected string.
        for (TextAttributesKey key : highlighter.getTokenHighlights(lexer.getTokenType())) {
          coloured.append(text, lexer.getTokenStart(), lexer.getTokenEnd()).append('=').append(key.getExternalName()).append(' ');
        }
      }
      // Worked example: "<%=" and its "%>" come out as ERB_DELIMITER, while "<%#", " note " and
      // the comment's own "%>" all come out as ERB_COMMENT.
      assertEquals("<%==ERB_DELIMITER %>=ERB_DELIMITER <%#=ERB_COMMENT  note =ERB_COMMENT %>=ERB_COMMENT ", coloured.toString());
    }
    finally {
      // Runs even when an assertion fails, so a failed test still shuts the application down.
      launcher.getApplication().dispose();
    }
  }
}
