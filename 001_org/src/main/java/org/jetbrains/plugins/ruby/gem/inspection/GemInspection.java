/*
 * One visitor runs two checks on each call it visits: first the gem reference checks of
 * GemReferenceVisitor, then a deprecation check in which each registered deprecated gem provider
 * is asked about the gem the call names. Problems from both checks go to the same holder.
 */
package org.jetbrains.plugins.ruby.gem.inspection;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * Reports required gems that can't be had (see GemReferenceVisitor) and, in a Gemfile, gems that the registered
 * deprecated gem providers warn about.
 */
public class GemInspection extends RubyInspection {
  @NotNull
  @Nls
  @Override
  public String getDisplayName() {
    return RBundle.message("inspection.gem.name");
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    // Created once per visitor and shared by every call that visitor sees; it is only a helper and
    // is never returned itself.
    final BaseGemfileGemRefVisitor deprecatedGems = new BaseGemfileGemRefVisitor(holder) {
      @Override
      protected void inspectGemDependency(PsiElement element, @NotNull String gemName, @Nullable GemDependency dependency,
                                          @NotNull RFile psiFile) {
        // Providers are not exclusive: each one that answers yes registers its own problem, so a
        // gem two providers know gets two warnings.
        for (DeprecatedGemProvider provider : DeprecatedGemProvider.EP_NAME.getExtensions()) {
          if (provider.isDeprecated(gemName, dependency)) {
            registerProblem(element, provider.getWarningMessage(gemName, dependency),
                            provider.getQuickFixes(gemName, dependency));
          }
        }
      }
    };
    return new GemReferenceVisitor(holder) {
      @Override
      public void visitRCall(RCall call) {
        // The unavailable-gem check runs first, then the same call is passed on for the
        // deprecation check.
        super.visitRCall(call);
        deprecatedGems.visitRCall(call);
      }
    };
  }
}
