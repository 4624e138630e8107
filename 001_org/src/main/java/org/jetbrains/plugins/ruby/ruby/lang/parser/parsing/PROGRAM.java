package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing;

import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

/**
 * program : compstmt -- the statements of a whole file, up to its end.
 */
public class PROGRAM {
  public static void parse(RBuilder builder) {
    COMPSTMT.parse(builder, TokenSet.EMPTY);
  }
}
