/*
 * Parses one match-reference token into a GLOBAL node, leaving the token check and node building
 * entirely to parseSingleToken with the tREFS set.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

/**
 * $1, $& and the like: global variables set by the last match.
 */
public class REFS {
  public static IElementType parse(RBuilder builder) {
    return builder.parseSingleToken(TokenBNF.tREFS, RubyStubElementTypes.GLOBAL);
  }
}
