package org.jetbrains.plugins.ruby.rdoc;

import com.intellij.psi.tree.IElementType;

/**
 * Tokens of RDoc markup and of the YARD tags inside it. A tag token is named by its text, so
 * PARAM.toString() is "@param".
 */
public interface RDocTokenTypes {
  IElementType WHITESPACE = new IElementType("RDOC_WHITESPACE", RDocLanguage.INSTANCE);
  IElementType EOL = new IElementType("RDOC_EOL", RDocLanguage.INSTANCE);
  /** Any other text: words' punctuation, brackets and the like. */
  IElementType TEXT = new IElementType("RDOC_TEXT", RDocLanguage.INSTANCE);

  // markup
  IElementType HEADINGS = new IElementType("RDOC_HEADINGS", RDocLanguage.INSTANCE);
  IElementType RULE = new IElementType("RDOC_RULE", RDocLanguage.INSTANCE);
  IElementType BOLD = new IElementType("RDOC_BOLD", RDocLanguage.INSTANCE);
  IElementType ITALIC = new IElementType("RDOC_ITALIC", RDocLanguage.INSTANCE);
  IElementType TYPE_WRITER = new IElementType("RDOC_TYPE_WRITER", RDocLanguage.INSTANCE);
  IElementType DIRECTIVE = new IElementType("RDOC_DIRECTIVE", RDocLanguage.INSTANCE);
  IElementType URL = new IElementType("RDOC_URL", RDocLanguage.INSTANCE);
  IElementType EMAIL = new IElementType("RDOC_EMAIL", RDocLanguage.INSTANCE);
  /** A YARD tag at the start of a line other than the ones below. */
  IElementType RESWORD = new IElementType("RDOC_RESWORD", RDocLanguage.INSTANCE);

  // Ruby code named in the text
  IElementType CID = new IElementType("RDOC_CID", RDocLanguage.INSTANCE);
  IElementType HASH = new IElementType("#", RDocLanguage.INSTANCE);
  IElementType COLON2 = new IElementType("::", RDocLanguage.INSTANCE);
  IElementType DELIMITER = new IElementType("RDOC_DELIMITER", RDocLanguage.INSTANCE);
  IElementType INTEGER = new IElementType("RDOC_INTEGER", RDocLanguage.INSTANCE);
  IElementType FLOAT = new IElementType("RDOC_FLOAT", RDocLanguage.INSTANCE);
  IElementType STRING = new IElementType("RDOC_STRING", RDocLanguage.INSTANCE);
  IElementType VAR = new IElementType("RDOC_VAR", RDocLanguage.INSTANCE);
  IElementType GVAR = new IElementType("RDOC_GVAR", RDocLanguage.INSTANCE);
  IElementType SYMBOL = new IElementType("RDOC_SYMBOL", RDocLanguage.INSTANCE);

  // YARD tags
  IElementType PARAM = new IElementType("@param", RDocLanguage.INSTANCE);
  IElementType RETURN = new IElementType("@return", RDocLanguage.INSTANCE);
  IElementType RAISE = new IElementType("@raise", RDocLanguage.INSTANCE);
  IElementType DEPRECATED = new IElementType("@deprecated", RDocLanguage.INSTANCE);
  IElementType TYPE_TAG = new IElementType("@type", RDocLanguage.INSTANCE);
  IElementType ATTR = new IElementType("@attr", RDocLanguage.INSTANCE);
  IElementType ATTRIBUTE_DIRECTIVE = new IElementType("@!attribute", RDocLanguage.INSTANCE);
  IElementType METHOD_DIRECTIVE = new IElementType("@!method", RDocLanguage.INSTANCE);
  /** A type name inside the [...] of a tag. */
  IElementType TYPE = new IElementType("RDOC_TYPE", RDocLanguage.INSTANCE);
  /** The parameter name of a @param tag. */
  IElementType PARAM_NAME = new IElementType("RDOC_PARAM_NAME", RDocLanguage.INSTANCE);
  /** The first word after any other tag: the name it documents. */
  IElementType MESSAGE = new IElementType("RDOC_MESSAGE", RDocLanguage.INSTANCE);
}
