/*
 * Parses the comma-separated arguments of an index expression (Ruby's `[ call_args ]` and `assocs
 * trailer` forms) into one LIST_OF_EXPRESSIONS node. The list parser calls the anonymous
 * ParsingMethod once per element. That method parses a block argument, a splat or an
 * association/plain argument, and its flags persist across calls. A shared Ref reports a splat
 * back to the outer code, which then decides whether to parse a trailer. If no element parses, the
 * builder is rolled back and nothing is produced.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.primary;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.ParsingMethod;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.FirstLastTokensBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.TRAILER;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assocs.ASSOC_OR_ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.CALL_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.COMMAND_CALL_OR_ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ListParsingUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

public class AREF_ARGS implements RubyTokenTypes {

  /*ruby code: [ call_args opt_nl ]
                 | assocs trailer */

  public static void parse(RBuilder builder) {
    // When the lookahead cannot start an argument list, nothing is consumed and no node is made.
    if (!builder.compareIgnoreEOL(FirstLastTokensBNF.tAREF_ARGS_FIRST_TOKENS)) return;

    // A Ref is used because the anonymous class can only capture effectively final locals, yet it
    // must report a splat to the code after the list.
    final Ref<Boolean> starSeen = new Ref<Boolean>(false);

    final ParsingMethod parsingMethod = new ParsingMethod() {
      private boolean assocSeen;
      private boolean ampersandSeen;

      @Override
      @NotNull
      public IElementType parse(RBuilder builder1) {
        builder1.passEOLs();
        // Only the first `&` is parsed as a block argument; a later `&` falls to the general
        // branch.
        if (builder1.compare(tAMPER) && !ampersandSeen) {
          ampersandSeen = true;
          return CALL_ARGS.parseBlockToArg(builder1);
        } else if (builder1.compare(tSTAR) && !assocSeen) {
          starSeen.set(true);
          final IElementType result = CALL_ARGS.parseArrayToArguments(builder1);
          builder1.passEOLs();
          return result;
        } else {
          // The marker starts before the argument so parseWithLeadARG can wrap it as the head of a
          // command call.
          RMarker marker = builder1.mark();
          IElementType arg = ASSOC_OR_ARG.parse(builder1);
          if (arg == RubyElementTypes.ASSOC) {
            assocSeen = true;
            marker.drop();
          } else {
            // plain arguments are not allowed after an association
            if (assocSeen) {
              // The error is recorded, but the argument is still parsed so the list can continue.
              builder1.error(ErrorMsg.expected(tASSOC));
            }
            arg = COMMAND_CALL_OR_ARG.parseWithLeadARG(builder1, marker, arg);
          }
          return arg;
        }
      }
    };
    RMarker marker = builder.mark();
    int num = ListParsingUtil.parseCommaDelimitedExpressions(builder, parsingMethod, true);
    // Rolling back restores the builder position and discards the marker, leaving no empty node.
    if (num == 0) {
      marker.rollbackTo();
      return;
    }
    // With a splat no trailer is parsed, and EOLs are skipped after `done` so they stay outside
    // the node; otherwise TRAILER runs first so the trailer lies inside it.
    if (starSeen.get()) {
      marker.done(RubyElementTypes.LIST_OF_EXPRESSIONS);
      builder.passEOLs();
    } else {
      TRAILER.parse(builder);
      marker.done(RubyElementTypes.LIST_OF_EXPRESSIONS);
    }
  }

}
