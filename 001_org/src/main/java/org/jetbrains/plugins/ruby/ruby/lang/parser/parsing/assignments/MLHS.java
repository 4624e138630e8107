/*
 * Parses the left side of a multiple assignment as a comma list of items, each a plain left side,
 * a starred one or a parenthesised nested list. Both the whole list and a parenthesised item roll
 * back when nothing is found, so callers can try another rule from the same position.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assignments;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.lang.parser.ParsingMethod;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ListParsingUtil;

/**
 * mlhs : mlhs_item (',' mlhs_item)* ; mlhs_item : lhs | tSTAR [lhs] | '(' mlhs ')'
 */
public class MLHS implements RubyTokenTypes {
  /**
   * @return MLHS, or EMPTY_INPUT with nothing consumed
   */
  @NotNull
  public static IElementType parse(RBuilder builder) {
    final RMarker marker = builder.mark();
    if (ListParsingUtil.parseCommaDelimitedExpressions(builder, ITEM, true) == 0) {
      marker.rollbackTo();
      return RubyElementTypes.EMPTY_INPUT;
    }
    return marker.done(RubyElementTypes.MLHS);
  }

  private static final ParsingMethod ITEM = new ParsingMethod() {
    @NotNull
    public IElementType parse(RBuilder builder) {
      // Any of the three opening-parenthesis tokens starts a nested list; the parenthesis gets no
      // node of its own, since the marker is dropped and the inner MLHS node stands for the item,
      // while ")" is matched with matchIgnoreEOL.
      if (builder.compare(tLPAREN) || builder.compare(tfLPAREN) || builder.compare(tLPAREN_ARG)) {
        final RMarker marker = builder.mark();
        builder.advanceLexer();
        if (MLHS.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
          marker.rollbackTo();
          return RubyElementTypes.EMPTY_INPUT;
        }
        builder.matchIgnoreEOL(tRPAREN);
        marker.drop();
        return RubyElementTypes.MLHS;
      }
      // A star may stand alone, as in "a, * = x"; the result of LHS is not checked, so
      // TO_ARRAY_VALUE is built either way.
      if (builder.compare(tSTAR)) {
        final RMarker marker = builder.mark();
        builder.advanceLexer();
        LHS.parse(builder);
        return marker.done(RubyElementTypes.TO_ARRAY_VALUE);
      }
      return LHS.parse(builder);
    }
  };
}
