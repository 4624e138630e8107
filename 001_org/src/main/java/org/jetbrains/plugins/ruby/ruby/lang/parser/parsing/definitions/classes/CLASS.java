/*
 * Parses class definitions in two forms: "class Name [< Super] ... end" as a CLASS node, and
 * "class << expr ... end" as an OBJECT_CLASS node whose expression sits in a CLASS_OBJECT. Both
 * end in finish, which MODULE also calls, to read the body and the closing "end" inside a scope
 * ending at kEND.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.classes;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.BODYSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.EXPR;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg.ARG;

/**
 * kCLASS cpath superclass bodystmt kEND | kCLASS tLSHFT expr term bodystmt kEND -- the expr in a CLASS_OBJECT
 */
public class CLASS implements RubyTokenTypes {
  @NotNull
  public static IElementType parse(RBuilder builder) {
    final RMarker start = builder.mark();
    builder.match(kCLASS);
    // "class << self" takes this branch; a missing expression after "<<" is reported, but the
    // empty CLASS_OBJECT node is still closed and the body is still parsed.
    if (builder.compareAndEat(tLSHFT)) {
      final RMarker object = builder.mark();
      if (EXPR.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
        builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
      }
      object.done(RubyElementTypes.CLASS_OBJECT);
      return finish(builder, start, RubyStubElementTypes.OBJECT_CLASS);
    }
    if (MODULE.parseName(builder) == RubyElementTypes.EMPTY_INPUT) {
      builder.error(ErrorMsg.expected(tCONSTANT));
    }
    // The superclass node holds the expression after "<", which is read as its name.
    if (builder.compareAndEat(tLT)) {
      final RMarker superClass = builder.mark();
      // ARG, not EXPR, reads the superclass; e.g. "class A < B" gives a SUPER_CLASS node wrapping
      // B.
      if (ARG.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
        builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
      }
      superClass.done(RubyElementTypes.SUPER_CLASS);
    }
    return finish(builder, start, RubyStubElementTypes.CLASS);
  }

  /**
   * Takes the definition's start marker and closes it with the given type once the body and end
   * keyword are read.
   */
  static IElementType finish(RBuilder builder, RMarker start, IElementType type) {
    builder.startScope(TokenSet.create(kEND));
    BODYSTMT.parse(builder);
    builder.finishScope();
    builder.matchIgnoreEOL(kEND);
    return start.done(type);
  }
}
