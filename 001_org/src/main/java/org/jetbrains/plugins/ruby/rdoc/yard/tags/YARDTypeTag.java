package org.jetbrains.plugins.ruby.rdoc.yard.tags;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.RDocTokenTypes;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RTypeComputable;

/**
 * "@type [Type] name description": its name is the variable it gives a type to.
 */
public class YARDTypeTag extends YARDTypedTag {
  public YARDTypeTag(@Nullable String name, @Nullable RTypeComputable type, @Nullable String content) {
    super(name, type, content, RDocTokenTypes.TYPE_TAG);
  }
}
