/*
 * Visits Ruby calls, identifiers, constants and dot references and hands each to
 * GeneralDeprecations or ActiveRecordDeprecations, which receive this visitor and report through
 * it. General call checks run in any project, while Active Record and RAILS constant checks run
 * only when the element's module passes a Rails version test or showForOldProjects is set. The
 * two-argument registerProblem is overridden so those reports use deprecated highlighting.
 */
package org.jetbrains.plugins.ruby.rails.inspections.rails3;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.inspections.rails3.deprecations.ActiveRecordDeprecations;
import org.jetbrains.plugins.ruby.rails.inspections.rails3.deprecations.GeneralDeprecations;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class Rails3DeprecatedVisitor extends RubyInspectionVisitor {
  private final boolean showForOldProjects;

  public Rails3DeprecatedVisitor(@NotNull ProblemsHolder holder, boolean showForOldProjects) {
    super(holder);
    this.showForOldProjects = showForOldProjects;
  }

  @Override
  public void visitRCall(RCall rCall) {
    // General checks run without a version test and are given the call's command element, not the
    // whole call.
    GeneralDeprecations.checkGeneralCall(this, rCall.getPsiCommand());
    if (isInRails3App(rCall)) {
      // Calls are gated on Rails 3, whereas dot references below are gated on Rails 4.0 or higher.
      ActiveRecordDeprecations.checkActiveRecord(this, rCall);
    }
  }

  @Override
  public void visitRIdentifier(RIdentifier rIdentifier) {
    // A local variable or parameter is a plain name rather than a method call, so it is never
    // checked; the command of a call is checked with its call.
    if (rIdentifier.isLocalVariable() || rIdentifier.isParameter() || RCallNavigator.getByCommand(rIdentifier) != null) {
      return;
    }
    GeneralDeprecations.checkGeneralCall(this, rIdentifier);
  }

  @Override
  public void visitRConstant(RConstant rConstant) {
    if (isInRails3App(rConstant)) {
      GeneralDeprecations.checkRAILSConstants(this, rConstant);
    }
  }

  @Override
  public void visitRDotReference(RDotReference rDotReference) {
    if (isInRails40OrHigherApp(rDotReference)) {
      ActiveRecordDeprecations.checkActiveRecord(this, rDotReference);
    }
  }

  public static String buildDeprecationMessage(String methodName,
                                               String removedVersion) {
    // For example, ("foo", "4.0") yields "foo. " followed by the localized removal text with 4.0
    // filled in.
    return methodName + ". " + RBundle.message("inspection.rails3.will.be.removed.from", new Object[]{removedVersion});
  }

  private boolean isInRails3App(PsiElement element) {
    // When showForOldProjects is true the module lookup is skipped and the check passes.
    return showForOldProjects || RailsApp.isRails3App(ModuleUtilCore.findModuleForPsiElement(element));
  }

  private boolean isInRails40OrHigherApp(PsiElement element) {
    return showForOldProjects || RailsUtil.isRails40OrHigher(ModuleUtilCore.findModuleForPsiElement(element));
  }

  @Override
  public void registerProblem(PsiElement psi, String message) {
    // Problems reported through this overload are shown as deprecated, so callers pass only the
    // element and message.
    super.registerProblem(psi, message, ProblemHighlightType.LIKE_DEPRECATED);
  }
}
