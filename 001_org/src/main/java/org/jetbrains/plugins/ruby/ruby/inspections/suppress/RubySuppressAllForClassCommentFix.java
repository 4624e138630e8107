/*
 * Quick fix that suppresses every inspection, via the ALL keyword, across the Ruby class or module
 * around the flagged element, reusing the base suppression fix.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.suppress;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

class RubySuppressAllForClassCommentFix extends AbstractRubySuppressFix {
  @NonNls
  private static final String ALL_KEYWORD = "ALL";

  RubySuppressAllForClassCommentFix() {
    super(ALL_KEYWORD, true);
  }

  /**
   * Whatever class or module encloses the context becomes the suppression scope.
   */
  public PsiElement getContainer(final PsiElement context) {
    return RubyPsiUtil.getInstance().getContainingRClassOrModule(context);
  }

  @NotNull
  public String getText() {
    return RBundle.message("suppress.inspection.class.module.all");
  }
}
