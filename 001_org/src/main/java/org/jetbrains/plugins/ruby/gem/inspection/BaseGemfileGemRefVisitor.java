/*
 * Each Ruby call visited in a Bundler Gemfile goes through a series of filters, and only gem
 * references that pass them reach the subclass's inspectGemDependency hook, together with the gem
 * name, the dependency and the file.
 */
package org.jetbrains.plugins.ruby.gem.inspection;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemReference;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * Visits gem references in Bundler Gemfiles and passes their dependencies on for inspection.
 */
public abstract class BaseGemfileGemRefVisitor extends RubyInspectionVisitor {

  public BaseGemfileGemRefVisitor(@NotNull final ProblemsHolder holder) {
    super(holder);
  }

  @Override
  public void visitRCall(RCall call) {
    inspectElement(call);
  }

  /**
   * Returns without doing anything unless the file is a Bundler Gemfile and an RFile, the element
   * is a gem reference without dynamic substitutions, and that reference belongs to a module.
   */
  public void inspectElement(final PsiElement element) {
    final PsiFile psiFile = element.getContainingFile();
    if (!BundlerUtil.isBundlerGemfile(psiFile)) {
      return;
    }
    // This check also makes the RFile cast in the final call safe.
    if (!(psiFile instanceof RFile)) {
      return;
    }
    final GemReference gemReference = GemReferenceVisitor.findGemReference(element);
    if (gemReference == null) {
      return;
    }
    if (gemReference.hasDynamicSubstitutions()) {
      return;
    }
    final Module module = ModuleUtilCore.findModuleForPsiElement(gemReference.getElement());
    if (module == null) {
      return;
    }
    inspectGemDependency(element, gemReference.getGemName(), gemReference.getDependency(true), (RFile)psiFile);
  }

  /**
   * The dependency may be null, so implementations must handle a gem that comes with no dependency
   * object.
   */
  protected abstract void inspectGemDependency(PsiElement element, @NotNull String gemName, @Nullable GemDependency dependency, @NotNull RFile psiFile);
}
