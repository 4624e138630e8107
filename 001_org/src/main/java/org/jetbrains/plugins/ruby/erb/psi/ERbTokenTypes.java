package org.jetbrains.plugins.ruby.erb.psi;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

/**
 * Tokens of ERb text, as _ERbLexer finds them.
 */
public interface ERbTokenTypes {
  /** template text outside the tags, "<%%" included */
  IElementType TEMPLATE_CHARACTERS_IN_RHTML = new IERbElementType("TEMPLATE_CHARACTERS_IN_RHTML");
  /** "<%" and "<%-" */
  IElementType SCRIPTLET_START = new IERbElementType("SCRIPTLET_START");
  /** "<%=" and "<%==" */
  IElementType EXPRESSION_START = new IERbElementType("EXPRESSION_START");
  /** "%>" */
  IElementType SCRIPTLET_END = new IERbElementType("SCRIPTLET_END");
  /** "-%>": ends a tag and drops the line break after it */
  IElementType OMIT_NEW_LINE = new IERbElementType("OMIT_NEW_LINE");
  /** the Ruby code between a start and an end delimiter: Ruby text, so the language there is Ruby */
  IElementType RUBY_CODE_IN_ERB = new IElementType("RUBY_CODE_IN_ERB", RubyLanguage.INSTANCE);
  IElementType ERB_COMMENT_START = new IERbElementType("ERB_COMMENT_START");
  IElementType ERB_COMMENT_CHARACTERS = new IERbElementType("ERB_COMMENT_CHARACTERS");
  IElementType ERB_COMMENT_END = new IERbElementType("ERB_COMMENT_END");

  TokenSet RHTML_WHITE_SPACE_TOKENS = TokenSet.create(TokenType.WHITE_SPACE);
  TokenSet RUBY_INJECTION_STARTS = TokenSet.create(SCRIPTLET_START, EXPRESSION_START);
  TokenSet RUBY_INJECTION_ENDS = TokenSet.create(SCRIPTLET_END, OMIT_NEW_LINE);
  /** Tokens a line break must follow or precede. */
  TokenSet RHTML_SEPARATORS = TokenSet.create(OMIT_NEW_LINE);
}
