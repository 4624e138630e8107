/*
 * Parses a command call: return, break, next or defined? with call arguments, or a command
 * optionally followed by a do block. Both parse and parseWithLeadARG funnel into
 * finishCommandCall. It keeps the parsed node only when it is a command or a do- or brace-block
 * call; otherwise it rolls the marker back and returns EMPTY_INPUT. parseWithLeadARG serves
 * callers that already parsed an ARG behind an open marker, and it delegates argument parsing to
 * COMMAND.parseWithLeadARG.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.FirstLastTokensBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.LexicalBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg.ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.Break;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.Defined;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.Next;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.Return;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.iterators.BLOCK_COMMAND;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

public class COMMAND_CALL implements RubyTokenTypes {

  @NotNull
  public static IElementType parse(RBuilder builder) {
    if (!builder.compare(FirstLastTokensBNF.tCOMMAND_CALL_FIRST_TOKENS)) {
      return RubyElementTypes.EMPTY_INPUT;
    }
    // A keyword variant that fails falls through to the general path below on the same tokens; on
    // success the statement type is returned rather than the helper's result.
    if (builder.compare(kRETURN)) {
      final IElementType result = Return.parseWithCallArgs(builder);
      if (result != RubyElementTypes.EMPTY_INPUT) {
        return RubyElementTypes.RETURN_STATEMENT;
      }
    }
    if (builder.compare(kBREAK)) {
      final IElementType result = Break.parseWithCallArgs(builder);
      if (result != RubyElementTypes.EMPTY_INPUT) {
        return RubyElementTypes.BREAK_STATEMENT;
      }
    }
    if (builder.compare(kNEXT)) {
      final IElementType result = Next.parseWithCallArgs(builder);
      if (result != RubyElementTypes.EMPTY_INPUT) {
        return RubyElementTypes.NEXT_STATEMENT;
      }
    }
    if (builder.compare(kDEFINED)) {
      final IElementType result = Defined.parseWithCallArgs(builder);
      if (result != RubyElementTypes.EMPTY_INPUT) {
        return RubyElementTypes.DEFINED_STATEMENT;
      }
    }
    // The mark is set before COMMAND_OR_ARG so that finishCommandCall can undo a result that turns
    // out not to be a command.
    final RMarker callAsArg = builder.mark();
    return finishCommandCall(builder,
                             callAsArg,
                             COMMAND_OR_ARG.parse(builder));
  }

  private static IElementType finishCommandCall(RBuilder builder,
                         RMarker callAsArg,
                         IElementType callOrUplevelArg) {
    // A do after an iterator-capable result makes a block command. Java evaluates
    // callAsArg.precede() before BLOCK_COMMAND consumes callAsArg, so the outer marker starts at
    // the same position and lets ARG continue the expression after the block.
    if (LexicalBNF.ITERATOR_OBJECTS.contains(callOrUplevelArg) && builder.compare(kDO)) {
      return ARG.parseWithLeadPRIMARY(
              builder,
              callAsArg.precede(),
              BLOCK_COMMAND.parseWithLeadCOMMAND_OR_OPERATION(
                      builder, callAsArg, callOrUplevelArg
              )
      );
    }
    else if (LexicalBNF.COMMANDS.contains(callOrUplevelArg) ||
            (callOrUplevelArg == RubyStubElementTypes.DO_BLOCK_CALL) ||
            (callOrUplevelArg == RubyStubElementTypes.BRACE_BLOCK_CALL)) {
      // The node is already complete, so the position marker is discarded without changing the
      // tree.
      callAsArg.drop();
      return callOrUplevelArg;
    }
    // Any other result is undone: rollbackTo returns the builder to the mark so the caller can try
    // another parse.
    callAsArg.rollbackTo();
    return RubyElementTypes.EMPTY_INPUT;
  }

  public static IElementType parseWithLeadARG(RBuilder builder,
                                RMarker leadArgAsCall,
                                IElementType arg) {
    if (LexicalBNF.ITERATOR_OBJECTS.contains(arg) && builder.compare(kDO)) {
      return ARG.parseWithLeadPRIMARY(
              builder,
              leadArgAsCall.precede(),
              BLOCK_COMMAND.parseWithLeadCOMMAND_OR_OPERATION(
                      builder, leadArgAsCall, arg
              )
      );
    }
    
    // Without a do, command arguments are tried after the ARG. precede() is evaluated first, so
    // finishCommandCall's marker sits before leadArgAsCall and can roll back the whole attempt.
    return finishCommandCall(builder,
            leadArgAsCall.precede(),
            COMMAND.parseWithLeadARG(builder, leadArgAsCall, arg));
  }

}
