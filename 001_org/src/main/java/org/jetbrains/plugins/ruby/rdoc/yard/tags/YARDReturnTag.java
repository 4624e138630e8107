/*
 * Holds an @return tag's types and description under the RETURN token type, with a null name;
 * YARDMethodDirective takes the first such tag's types as its method's return type.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.tags;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.RDocTokenTypes;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RTypeComputable;

/**
 * "@return [Types] description": what a method returns.
 */
public class YARDReturnTag extends YARDTypedTag {
  public YARDReturnTag(@Nullable RTypeComputable type, @Nullable String content) {
    super(null, type, content, RDocTokenTypes.RETURN);
  }
}
