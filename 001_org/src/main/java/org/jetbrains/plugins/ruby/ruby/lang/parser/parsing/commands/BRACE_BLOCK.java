/*
 * Parses a code block whose opener is in the code block begin token set. If the current token
 * cannot start a block, it returns EMPTY_INPUT without consuming input. Otherwise it reads the
 * opener, the optional block variables, the statements and the closer, then marks the whole span
 * as a DO or BRACE code block.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.COMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.iterators.OPT_BLOCK_VAR;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * brace_block : '{' OPT_BLOCK_VAR COMPSTMT '}'
 *             | kDO OPT_BLOCK_VAR COMPSTMT kEND
 */
public class BRACE_BLOCK implements RubyTokenTypes {

  @NotNull
  public static IElementType parse(RBuilder builder) {
    if (!builder.compare(TokenBNF.tCODE_BLOCK_BEG_TOKENS)) {
      return RubyElementTypes.EMPTY_INPUT;
    }

    // A kDO opener yields DO_CODE_BLOCK, which must close with kEND; any other opener yields
    // BRACE_CODE_BLOCK, which closes with tRBRACE.
    final IElementType element = builder.compare(kDO) ? RubyElementTypes.DO_CODE_BLOCK : RubyElementTypes.BRACE_CODE_BLOCK;

    final IElementType endToken = element == RubyElementTypes.DO_CODE_BLOCK ? kEND : tRBRACE;
    // the block's end token closes the scope
    final RMarker mark = builder.mark();
    // The scope starts before the opener is matched and ends only after the closer, so it encloses
    // the block variables and statements.
    builder.startScope(TokenSet.create(endToken));
    builder.match(TokenBNF.tCODE_BLOCK_BEG_TOKENS);
    OPT_BLOCK_VAR.parse(builder);
    COMPSTMT.parse(builder, endToken);
    builder.matchIgnoreEOL(endToken);
    builder.finishScope();
    mark.done(element);

    return element;
  }

}
