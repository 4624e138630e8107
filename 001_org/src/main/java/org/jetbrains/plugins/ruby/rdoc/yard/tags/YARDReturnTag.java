package org.jetbrains.plugins.ruby.rdoc.yard.tags;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.RDocTokenTypes;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RTypeComputable;

/**
 * "@return [Type] description": what the documented method returns; it has no name.
 */
public class YARDReturnTag extends YARDTypedTag {
  public YARDReturnTag(@Nullable RTypeComputable type, @Nullable String content) {
    super(null, type, content, RDocTokenTypes.RETURN);
  }
}
