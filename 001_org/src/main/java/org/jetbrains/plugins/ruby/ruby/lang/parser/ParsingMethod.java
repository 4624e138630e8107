package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

/**
 * One grammar rule as an object, so list parsing can apply it to each element; returns what it
 * built or EMPTY_INPUT.
 */
public interface ParsingMethod {
  @NotNull
  IElementType parse(RBuilder builder);
}
