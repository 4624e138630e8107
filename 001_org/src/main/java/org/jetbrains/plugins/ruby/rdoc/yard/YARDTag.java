package org.jetbrains.plugins.ruby.rdoc.yard;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.Nullable;

/**
 * A YARD tag of a documentation comment ("@param [String] name the name"): the tag, the name it
 * documents and the text after them.
 */
public abstract class YARDTag {
  private final String myName;
  private final String myContent;
  private final IElementType myTagType;

  protected YARDTag(@Nullable String name, @Nullable String content, IElementType tagType) {
    myName = name;
    myContent = content;
    myTagType = tagType;
  }

  /**
   * @return the name the tag documents, as the parameter of "@param", or null
   */
  @Nullable
  public String getName() {
    return myName;
  }

  /**
   * @return the text after the tag's name and types
   */
  @Nullable
  public String getDescription() {
    return myContent;
  }

  @Override
  public String toString() {
    return myTagType + (myName != null ? " " + myName : "");
  }

  /**
   * @return the tag's token type, as RDocTokenTypes.PARAM for "@param"
   */
  public IElementType getTagType() {
    return myTagType;
  }
}
