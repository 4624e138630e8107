/*
 * Parses one variable-like token (super, a pseudo-constant, an instance, global or class variable,
 * an identifier or a constant) into a single-token node and tells the caller which kind it found.
 * When the current token fits none of these, nothing is consumed.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

public class VARIABLE {
  @NotNull
  public static IElementType parse(RBuilder builder) {
    // Any token outside the variable set, or inside it but matching no branch below, falls through
    // to EMPTY_INPUT.
    if (builder.compare(TokenBNF.tVARIABLES)) {
      // This is checked ahead of the pseudo-constant set. The node is typed PSEUDO_CONSTANT, but
      // the caller is told SUPER.
      if (builder.compare(RubyTokenTypes.kSUPER)) {
        builder.parseSingleToken(RubyTokenTypes.kSUPER, RubyElementTypes.PSEUDO_CONSTANT);
        return RubyElementTypes.SUPER;
      }

      if (builder.compare(TokenBNF.kPSEUDO_CONSTANTS)) {
        return builder.parseSingleToken(TokenBNF.kPSEUDO_CONSTANTS, RubyElementTypes.PSEUDO_CONSTANT);
      }

      if (builder.compare(RubyTokenTypes.tIVAR)) {
        return builder.parseSingleToken(RubyTokenTypes.tIVAR, RubyStubElementTypes.INSTANCE_VARIABLE);
      }

      if (builder.compare(RubyTokenTypes.tGVAR)) {
        // The node is typed GLOBAL while the returned type is GLOBAL_VARIABLE, so callers must not
        // assume the result equals the node type.
        builder.parseSingleToken(RubyTokenTypes.tGVAR, RubyStubElementTypes.GLOBAL);
        return RubyElementTypes.GLOBAL_VARIABLE;
      }

      if (builder.compare(RubyTokenTypes.tCVAR)) {
        return builder.parseSingleToken(RubyTokenTypes.tCVAR, RubyStubElementTypes.CLASS_VARIABLE);
      }

      if (builder.compare(RubyTokenTypes.tIDENTIFIER)) {
        return builder.parseSingleToken(RubyTokenTypes.tIDENTIFIER, RubyElementTypes.IDENTIFIER);
      }

      if (builder.compare(RubyTokenTypes.tCONSTANT)) {
        return builder.parseSingleToken(RubyTokenTypes.tCONSTANT, RubyStubElementTypes.CONSTANT);
      }
    }
    return RubyElementTypes.EMPTY_INPUT;
  }
}
