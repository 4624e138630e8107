/*
 * Parses a Ruby command into the PSI builder: a lead argument followed by call arguments, or a
 * yield or super form with arguments. It returns the element type it built, or EMPTY_INPUT once
 * any consumed input has been undone. parse tries the yield and super forms first. Otherwise it
 * marks the position, parses a lead ARG and hands the marker and result to parseWithLeadARG, which
 * COMMAND_CALL also calls directly.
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
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.Super;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.Yield;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

public class COMMAND implements RubyTokenTypes {

  @NotNull
  public static IElementType parse(RBuilder builder) {
    // Cheap first-token check; on failure nothing has been marked or consumed yet.
    if (!builder.compare(FirstLastTokensBNF.tCOMMAND_FIRST_TOKENS)) {
      return RubyElementTypes.EMPTY_INPUT;
    }
    // If the yield or super variant returns EMPTY_INPUT, control falls through and the same tokens
    // are retried as a general lead ARG.
    if (builder.compare(kYIELD)) {
      final IElementType result = Yield.parseWithCommandArgs(builder);
      if (result != RubyElementTypes.EMPTY_INPUT) {
        return result;
      }
    }
    if (builder.compare(kSUPER)) {
      final IElementType result = Super.parseWithCommandArgs(builder);
      if (result != RubyElementTypes.EMPTY_INPUT) {
        return result;
      }
    }
    @NotNull final RMarker leadArgFunctionCall = builder.mark(); //actually this is not the function call,
    //but the argument for it...

    return parseWithLeadARG(builder, leadArgFunctionCall, ARG.parse(builder));
  }


  //todo: check for lead arg methods here
  public static @NotNull IElementType parseWithLeadARG(RBuilder builder,
                                               RMarker argActingAsCall,
                                               IElementType leadArgCall) {
    // Only types in COMMAND_OBJECTS may take command arguments; any other type, or an empty
    // argument list, reaches the rollback below, which also undoes the lead ARG.
    if (LexicalBNF.COMMAND_OBJECTS.contains(leadArgCall)) {
      // The finally restores the caller's do-block setting even if parsing throws, so the
      // switch-off stays local to these arguments.
      boolean savedAcceptDoBlockCall = builder.acceptDoBlockCall(); //acceptDoBlockCall global, should be dropped in ()
      try {
        builder.setAcceptDoBlockCall(false);
        leadArgCall = CALL_ARGS.parse(builder);
      } finally {
        builder.setAcceptDoBlockCall(savedAcceptDoBlockCall);
      }
      if (leadArgCall != RubyElementTypes.EMPTY_INPUT) {
        // The marker is closed over the lead ARG plus its arguments; if a '{' follows, precede
        // wraps that CALL in an outer BRACE_BLOCK_CALL node.
        argActingAsCall.done(RubyStubElementTypes.CALL);
        if (builder.compare(tLBRACE)) {
          RMarker braceBlockMarker = argActingAsCall.precede();
          BRACE_BLOCK.parse(builder);
          return braceBlockMarker.done(RubyStubElementTypes.BRACE_BLOCK_CALL);
        }
        else{
          return RubyElementTypes.COMMAND_CALL;
        }

      }
    }
    argActingAsCall.rollbackTo();
    return RubyElementTypes.EMPTY_INPUT;
  }

}
