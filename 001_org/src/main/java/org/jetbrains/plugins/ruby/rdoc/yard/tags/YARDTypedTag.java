package org.jetbrains.plugins.ruby.rdoc.yard.tags;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDTag;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RTypeComputable;

/**
 * A YARD tag with a list of types in brackets: "@return [String, nil]".
 */
public class YARDTypedTag extends YARDTag {
  private final RTypeComputable myType;

  public YARDTypedTag(@Nullable String name, @Nullable RTypeComputable type, @Nullable String content, IElementType tagType) {
    super(name, content, tagType);
    myType = type;
  }

  /**
   * @return the types in the tag's brackets, or null if it has none
   */
  @Nullable
  public RTypeComputable getType() {
    return myType;
  }
}
