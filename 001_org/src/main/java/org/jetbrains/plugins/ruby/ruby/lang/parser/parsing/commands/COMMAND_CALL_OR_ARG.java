package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.FirstLastTokensBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.LexicalBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg.ARG;

/**
 * command_call | arg
 */
public class COMMAND_CALL_OR_ARG implements RubyTokenTypes {
  @NotNull
  public static IElementType parse(RBuilder builder) {
    if (builder.compare(FirstLastTokensBNF.tCOMMAND_CALL_FIRST_TOKENS)) {
      final IElementType command = COMMAND_CALL.parse(builder);
      if (command != RubyElementTypes.EMPTY_INPUT) {
        return command;
      }
    }
    return ARG.parse(builder);
  }

  /**
   * Goes on from an argument parsed already, which may turn out the method name of a command;
   * the marker, before the argument, is closed or dropped.
   */
  @NotNull
  public static IElementType parseWithLeadARG(RBuilder builder, RMarker marker, IElementType arg) {
    if (arg == RubyElementTypes.EMPTY_INPUT) {
      marker.drop();
      return arg;
    }
    if ((LexicalBNF.COMMAND_OBJECTS.contains(arg) && builder.compare(COMMAND_OR_ARG.COMMAND_ARGUMENT_STARTS)) ||
        (LexicalBNF.ITERATOR_OBJECTS.contains(arg) && builder.compare(kDO) && builder.acceptDoBlockCall())) {
      final IElementType command = COMMAND_CALL.parseWithLeadARG(builder, marker, arg);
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
