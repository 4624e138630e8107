package org.jetbrains.plugins.ruby.ruby.inspections.fixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the Ruby quick fixes. A fix works on the element its problem was reported on; it does
 * nothing once that element has left the tree, and a change the tree refuses is logged.
 */
public abstract class RubyFix implements LocalQuickFix {
  private static final Logger LOG = Logger.getInstance(RubyFix.class.getName());

  @NotNull
  public String getFamilyName() {
    return getName();
  }

  public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
    if (descriptor.getPsiElement() == null || !descriptor.getPsiElement().isValid()) return;
    try {
      doFix(project, descriptor);
    }
    catch (IncorrectOperationException e) {
      LOG.error(e);
    }
  }

  protected abstract void doFix(Project project, ProblemDescriptor descriptor) throws IncorrectOperationException;
}
