/*
 * Parses "module Name ... end" into a MODULE node, reading the body through CLASS.finish, and
 * provides parseName, the name rule CLASS also calls.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.classes;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.primary.PRIMARY;

/**
 * kMODULE cpath bodystmt kEND
 */
public class MODULE implements RubyTokenTypes {
  @NotNull
  public static IElementType parse(RBuilder builder) {
    final RMarker start = builder.mark();
    builder.match(kMODULE);
    if (parseName(builder) == RubyElementTypes.EMPTY_INPUT) {
      builder.error(ErrorMsg.expected(tCONSTANT));
    }
    return CLASS.finish(builder, start, RubyStubElementTypes.MODULE);
  }

  /**
   * cpath : tCOLON3 cname | cname | primary tCOLON2 cname -- in a NAME node
   */
  static IElementType parseName(RBuilder builder) {
    final RMarker name = builder.mark();
    // Do-blocks are turned off while the name is parsed so PRIMARY cannot take a following do as a
    // block on the name; the old flag comes back in finally.
    final boolean acceptDoBlockCall = builder.acceptDoBlockCall();
    final IElementType path;
    try {
      builder.setAcceptDoBlockCall(false);
      path = PRIMARY.parse(builder);
    }
    finally {
      builder.setAcceptDoBlockCall(acceptDoBlockCall);
    }
    if (path == RubyElementTypes.EMPTY_INPUT) {
      // Nothing was parsed, so the NAME marker is dropped rather than closed empty, and
      // EMPTY_INPUT lets the caller report the missing constant.
      name.drop();
      return path;
    }
    // The whole path is wrapped, so for "A::B" the NAME node holds a COLON_REFERENCE rather than a
    // bare constant.
    return name.done(RubyElementTypes.NAME);
  }
}
