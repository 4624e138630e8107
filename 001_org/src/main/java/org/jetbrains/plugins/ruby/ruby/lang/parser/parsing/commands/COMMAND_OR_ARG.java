package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.FirstLastTokensBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.LexicalBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg.ARG;

/**
 * command | arg -- a method name with arguments without parentheses, or else an argument.
 */
class COMMAND_OR_ARG implements RubyTokenTypes {
  /** Tokens that may begin an argument, but do not after a method name ("foo {" is a block, "foo(" a call) */
  private static final TokenSet NOT_ARGUMENT_STARTS =
    TokenSet.create(tLBRACE, tfLPAREN, kNOT, kRETURN, kBREAK, kNEXT, kREDO, kRETRY, kDO);

  static final TokenSet COMMAND_ARGUMENT_STARTS = TokenSet.andNot(
    TokenSet.orSet(FirstLastTokensBNF.tAREF_ARGS_FIRST_TOKENS, TokenSet.create(Ruby19TokenTypes.tDOUBLE_STAR)), NOT_ARGUMENT_STARTS);

  @NotNull
  static IElementType parse(RBuilder builder) {
    if (builder.compare(kYIELD) || builder.compare(kSUPER)) {
      final IElementType command = COMMAND.parse(builder);
      if (command != RubyElementTypes.EMPTY_INPUT) {
        return command;
      }
    }
    final RMarker marker = builder.mark();
    final IElementType arg = ARG.parse(builder);
    if (arg != RubyElementTypes.EMPTY_INPUT && LexicalBNF.COMMAND_OBJECTS.contains(arg) && builder.compare(COMMAND_ARGUMENT_STARTS)) {
      final IElementType command = COMMAND.parseWithLeadARG(builder, marker, arg);
      if (command != RubyElementTypes.EMPTY_INPUT) {
        return command;
      }
      // the lead argument was rolled back with the command
      return ARG.parse(builder);
    }
    marker.drop();
    return arg;
  }
}
