/*
 * Adds source context to an attribute tag: the PSI comments the tag was parsed from and an integer
 * text range. Both are kept exactly as passed and returned by the `YARDPsiTag` getters.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.tags;

import com.intellij.psi.PsiComment;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationMember;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDPsiTag;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RTypeComputable;

public class YARDPsiAttrTag extends YARDAttrTag implements YARDPsiTag {
  /**
   * Stored by reference without copying, so changes the caller makes to the array later are
   * visible through `getTextRange`.
   */
  private final int[] textRange;
  private final List<PsiComment> comments;

  public YARDPsiAttrTag(String name, @NotNull DocumentationMember.AccessType accessType, @Nullable RTypeComputable type, String content, List<PsiComment> comments, int[] textRange) {

    super(name, accessType, type, content);
    this.comments = comments;
    this.textRange = textRange;
  }

  @Override
  public int[] getTextRange() {
    return this.textRange;
  }

  @Override
  public List<PsiComment> getComments() {
    return this.comments;
  }
}
