/*
 * Checks the RDoc colour settings page and the RDoc highlighter through highlight(), which turns
 * the lexer output into "text=KEY" strings. The first test needs every descriptor's key somewhere
 * in the highlighted demo text and a fixed token list for the demo text before "# Note". The
 * second lexes a YARD style line without a launcher and checks both the highlights and the raw
 * token types.
 */
package org.jetbrains.plugins.ruby.rdoc;

import com.intellij.idea.Launcher;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.*;

import static org.junit.Assert.*;

public class RDocColorsPageTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** Text of each highlighted token, with the external name of its key. */
  private static List<String> highlight(SyntaxHighlighter highlighter, String text) {
    // Adds one entry for each key of each token, so tokens without keys add nothing; e.g. "don't"
    // in the second test produces no entry.
    List<String> result = new ArrayList<String>();
    Lexer lexer = highlighter.getHighlightingLexer();
    lexer.start(text);
    // The loop ends when getTokenType returns null, which is how the lexer signals the end of the
    // text.
    for (; lexer.getTokenType() != null; lexer.advance()) {
      for (TextAttributesKey key : highlighter.getTokenHighlights(lexer.getTokenType())) {
        result.add(lexer.getTokenText() + "=" + key.getExternalName());
      }
    }
    return result;
  }

  @Test
  public void demoTextShowsEveryDescriptor() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    RDocColorsPage page = null;
    // The last matching extension wins, and assertNotNull fails the test when none is registered.
    for (Object extension : launcher.getApplication().getExtensions("com.intellij.colorSettingsPage")) {
      if (extension instanceof RDocColorsPage) page = (RDocColorsPage)extension;
    }
    assertNotNull(page);
    String shown = highlight(page.getHighlighter(), page.getDemoText()).toString();
    for (AttributesDescriptor descriptor : page.getAttributeDescriptors()) {
      // Matching "=" plus the key name in the joined string checks only that the key appears, not
      // which token carries it.
      assertTrue(descriptor.getDisplayName(), shown.contains("=" + descriptor.getKey().getExternalName()));
    }
    assertEquals(Arrays.asList("== This is RDoc colors page=RDOC_HEADINGS", ":directive:=RDOC_DIRECTIVE",
                               "support@company.example=RDOC_EMAIL", "www.company.example/ruby=RDOC_URL",
                               "@return=RDOC_KEYWORD", "identifier=RDOC_IDENTIFIER"),
                 highlight(page.getHighlighter(), page.getDemoText().substring(0, page.getDemoText().indexOf("# Note"))));
    launcher.getApplication().dispose();
  }

  @Test
  public void yardTagsMarkupAndCode() {
    // The highlighter is built directly, with no launcher started.
    SyntaxHighlighter highlighter = new RDocSyntaxHighlighter();
    assertEquals(Arrays.asList("@param=RDOC_KEYWORD", "Array=RDOC_IDENTIFIER", "Foo=RDOC_IDENTIFIER", "Bar=RDOC_IDENTIFIER",
                               "*all*=RDOC_BOLD", "_of_=RDOC_ITALIC", "+them+=RDOC_TYPE_WRITER", "@ivar=RDOC_IVAR",
                               "$stdout=RDOC_GVAR", ":sym=RDOC_SYMBOL", "'it'=RDOC_STRING", "12=RDOC_NUMBER", "1.5=RDOC_NUMBER"),
                 highlight(highlighter, "  # @param names [Array<Foo::Bar>] *all* _of_ +them+ @ivar $stdout :sym 'it' don't 12 1.5\n"));
    Lexer lexer = highlighter.getHighlightingLexer();
    lexer.start("# @param name see Foo#bar\n---");
    List<Object> types = new ArrayList<Object>();
    for (; lexer.getTokenType() != null; lexer.advance()) types.add(lexer.getTokenType());
    // "Foo#bar" lexes as CID, HASH, CID, and the "---" after the line end lexes as RULE.
    assertEquals(Arrays.asList(RDocTokenTypes.HASH, RDocTokenTypes.WHITESPACE, RDocTokenTypes.PARAM, RDocTokenTypes.WHITESPACE,
                               RDocTokenTypes.PARAM_NAME, RDocTokenTypes.WHITESPACE, RDocTokenTypes.CID, RDocTokenTypes.WHITESPACE,
                               RDocTokenTypes.CID, RDocTokenTypes.HASH, RDocTokenTypes.CID, RDocTokenTypes.EOL, RDocTokenTypes.RULE), types);
  }
}
