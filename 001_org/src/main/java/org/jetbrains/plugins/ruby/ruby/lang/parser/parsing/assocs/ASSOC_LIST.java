/*
 * Parses the entries between a hash's braces as a comma list whose items are "**" splats, or
 * key-value pairs and plain arguments as ASSOC_OR_ARG decides.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assocs;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.ParsingMethod;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.CALL_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ListParsingUtil;

/**
 * assoc_list : assoc (',' assoc)* [','] -- the pairs inside a hash's braces; line breaks may stand
 * between them.
 */
class ASSOC_LIST implements RubyTokenTypes {
  static void parse(RBuilder builder) {
    // Line breaks are skipped before the list and again before each item, because a hash literal
    // may span several lines.
    builder.passEOLs();
    ListParsingUtil.parseCommaDelimitedExpressions(builder, new ParsingMethod() {
      @NotNull
      public IElementType parse(RBuilder builder) {
        builder.passEOLs();
        if (builder.compare(Ruby19TokenTypes.tDOUBLE_STAR)) {
          return CALL_ARGS.parseHashToArguments(builder);
        }
        return ASSOC_OR_ARG.parse(builder);
      }
    }, true);
  }
}
