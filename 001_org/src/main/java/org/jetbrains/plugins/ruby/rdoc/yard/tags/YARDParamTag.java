package org.jetbrains.plugins.ruby.rdoc.yard.tags;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.RDocTokenTypes;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RTypeComputable;

/**
 * "@param [Types] name description": a method parameter's types and description.
 */
public class YARDParamTag extends YARDTypedTag {
  public YARDParamTag(@Nullable String name, @Nullable RTypeComputable type, @Nullable String content) {
    super(name, type, content, RDocTokenTypes.PARAM);
  }
}
