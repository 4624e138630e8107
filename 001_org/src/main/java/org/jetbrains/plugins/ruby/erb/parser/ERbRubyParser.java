/*
 * Parses the Ruby tree of an ERb file with the Ruby grammar at the given language level. It
 * changes only the builder, overriding createBuilder to wrap the platform builder in an
 * ERbRubyBuilder.
 */
package org.jetbrains.plugins.ruby.erb.parser;

import com.intellij.lang.PsiBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyParser;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilderImpl;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * Parses the Ruby code of an ERb file, through an ERbRubyBuilder.
 */
public class ERbRubyParser extends RubyParser {
  public ERbRubyParser(LanguageLevel level) {
    super(level);
  }

  @Override
  protected RBuilderImpl createBuilder(@NotNull PsiBuilder builder) {
    return new ERbRubyBuilder(builder, myLanguageLevel);
  }
}
