package org.jetbrains.plugins.ruby.rdoc.yard;

import com.intellij.psi.PsiComment;

import java.util.List;

/**
 * A YARD tag read from comments of a file, which knows where it stands in them.
 */
public interface YARDPsiTag {
  /**
   * @return {index of the tag's first comment, offset of the tag in that comment, index of its last comment}
   */
  int[] getTextRange();

  /**
   * @return the comments the tag was read from, in file order
   */
  List<PsiComment> getComments();
}
