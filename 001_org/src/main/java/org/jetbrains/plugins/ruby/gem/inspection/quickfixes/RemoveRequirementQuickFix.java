/*
 * The fix deletes the whole call that holds the flagged element, not just the part the problem was
 * reported on.
 */
package org.jetbrains.plugins.ruby.gem.inspection.quickfixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * Removes a gem requirement that cannot be met: the gem call the problem is in.
 */
public class RemoveRequirementQuickFix implements LocalQuickFix {
  @Override
  @NotNull
  public String getName() {
    return RBundle.message("gems.inspection.remove.requirement");
  }

  @Override
  @NotNull
  public String getFamilyName() {
    return RBundle.message("gems.gems");
  }

  @Override
  public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
    final PsiElement element = descriptor.getPsiElement();
    // The problem may sit on the call itself or on an element inside it; in the second case the
    // covering call is looked up.
    final RCall call = element instanceof RCall ? (RCall)element : RubyPsiUtil.getInstance().getCoveringRCall(element);
    // Nothing happens when no call covers the element, or when the call is no longer valid, such
    // as after an earlier edit removed it.
    if (call != null && call.isValid()) {
      call.delete();
    }
  }
}
