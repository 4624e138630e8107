/*
 * Holds a parsed @param tag. Its name, types and description go to YARDTypedTag under the PARAM
 * token type, and the comments the tag was read from and an int array for its text range are kept
 * and returned as given.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.tags;

import com.intellij.psi.PsiComment;

import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.RDocTokenTypes;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDPsiTag;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RTypeComputable;

/**
 * "@param [Types] name description": a method parameter's types and description, with the comments
 * it was read from.
 */
public class YARDParamTag extends YARDTypedTag implements YARDPsiTag {
  private final List<PsiComment> myComments;
  private final int[] myTextRange;

  public YARDParamTag(@Nullable String name, @Nullable RTypeComputable type, @Nullable String content,
                      List<PsiComment> comments, int[] textRange) {
    super(name, type, content, RDocTokenTypes.PARAM);
    myComments = comments;
    myTextRange = textRange;
  }

  /**
   * Returns the stored array itself, so a caller's changes to it show through here.
   */
  public int[] getTextRange() {
    return myTextRange;
  }

  public List<PsiComment> getComments() {
    return myComments;
  }
}
