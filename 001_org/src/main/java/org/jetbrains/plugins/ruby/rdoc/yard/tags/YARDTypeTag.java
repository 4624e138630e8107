package org.jetbrains.plugins.ruby.rdoc.yard.tags;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.RDocTokenTypes;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RTypeComputable;

/**
 * "@type [Types] name description": the types of a variable or block parameter.
 */
public class YARDTypeTag extends YARDTypedTag {
  public YARDTypeTag(@Nullable String name, @Nullable RTypeComputable type, @Nullable String content) {
    super(name, type, content, RDocTokenTypes.TYPE_TAG);
  }
}
