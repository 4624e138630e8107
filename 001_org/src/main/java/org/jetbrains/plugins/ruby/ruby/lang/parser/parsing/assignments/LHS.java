/*
 * Parses an assignment's left side as a primary with do-block calls switched off for that time;
 * the finally block restores the caller's setting even when parsing throws, so the parsers around
 * it see their old value.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assignments;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.primary.PRIMARY;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

/**
 * lhs : variable | primary '[' aref_args ']' | primary '.' name | primary tCOLON2 name
 */
public class LHS {
  @NotNull
  public static IElementType parse(RBuilder builder) {
    final boolean acceptDoBlockCall = builder.acceptDoBlockCall();
    try {
      builder.setAcceptDoBlockCall(false);
      return PRIMARY.parse(builder);
    }
    finally {
      builder.setAcceptDoBlockCall(acceptDoBlockCall);
    }
  }
}
