/*
 * Reports gem requirements in Ruby code that the module's Ruby SDK cannot meet, and attaches quick
 * fixes where it can. Calls and string literals go through inspectElement. It finds the gem
 * reference covering the element and skips dynamic or module-less ones. An unresolved reference
 * then yields a dependency, and createWarning picks the message and fixes. A RAILS_GEM_VERSION
 * constant assignment is checked separately against all gems of a Rails module. The visitor reads
 * the Gemfile's missing-gems flag once per instance and passes it into getDependency.
 */
package org.jetbrains.plugins.ruby.gem.inspection;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemCallTypeProvider;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemReference;
import org.jetbrains.plugins.ruby.gem.bundler.BundlerGemInfrastructure;
import org.jetbrains.plugins.ruby.gem.detector.RubyGemDetector;
import org.jetbrains.plugins.ruby.gem.inspection.quickfixes.InstallGemQuickFix;
import org.jetbrains.plugins.ruby.gem.inspection.quickfixes.RemoveRequirementQuickFix;
import org.jetbrains.plugins.ruby.gem.inspection.quickfixes.RunBundlerInstallQuickFix;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RModifierStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

/**
 * @noinspection ExtensionOfConcreteClass
 */
public class GemReferenceVisitor extends RubyInspectionVisitor {

  /**
   * Missing-gems flag taken from the module's Gemfile user data. It stays false unless the first
   * inspected element lies in that Gemfile.
   */
  private boolean hasMissingGems;
  /**
   * Set after the first checkMissingGems call, so the Gemfile is consulted only once per visitor,
   * even when later elements are in other files.
   */
  private boolean gemFileChecked = false;

  public GemReferenceVisitor(ProblemsHolder holder) {
    super(holder);
  }

  @Override
  protected void registerProblem(PsiElement element, String message) {
    // Two-argument reports from this visitor are highlighted like an unknown symbol.
    super.registerProblem(element, message, ProblemHighlightType.LIKE_UNKNOWN_SYMBOL);
  }

  @Override
  public void visitRCall(RCall call) {
    inspectElement(this, call, false);
  }

  @Override
  public void visitRDStringLiteral(@NotNull RStringLiteral rDStringLiteral) {
    // Interpolated strings are passed with the flag set so inspectElement skips them, since their
    // gem name is not fixed text.
    inspectElement(this, rDStringLiteral, rDStringLiteral.hasExpressionSubstitutions());
  }

  /**
   * @param expressionSubstitutions true if element is a string literal with expression substitutions; such elements are skipped
   */
  public void inspectElement(RubyInspectionVisitor visitor, PsiElement element, boolean expressionSubstitutions) {
    GemReference reference = findGemReference(element);
    // Stops when no gem reference covers the element, the literal is interpolated, the reference
    // is dynamic, or its element belongs to no module.
    if (reference == null || expressionSubstitutions || reference.hasDynamicSubstitutions()
        || ModuleUtilCore.findModuleForPsiElement(reference.getElement()) == null) return;

    // Must run before getDependency, which receives the cached missing-gems flag.
    checkMissingGems(element);
    // Only a reference that fails to resolve yields a dependency; a resolved one produces no
    // warning.
    final GemDependency dependency = reference.resolve() == null ? reference.getDependency(hasMissingGems) : null;
    if (dependency != null) {
      createWarning(visitor, element, reference.getGemName(), dependency);
    }
  }

  protected static void createWarning(RubyInspectionVisitor visitor,
                                      PsiElement element,
                                      String gemName,
                                      GemDependency dependency) {
    final Module module = ModuleUtilCore.findModuleForPsiElement(element);
    // When the module has a Gemfile, warnings are confined to that file and the Bundler fix is
    // offered.
    final RFile gemFile = module != null ? BundlerUtil.getGemFile(module) : null;
    // do not create warnings in other Gemfiles
    if (gemFile != null && element.getContainingFile() != gemFile) return;

    final Sdk sdk = module != null ? RModuleUtil.getInstance().findRubySdkForModule(module) : null;
    // Checks run in order: unsatisfiable requirement, then SDK support, then installed gems. If
    // there is no SDK, only the no-SDK message is shown.
    if (!dependency.canBeSatisfied()) {
      visitor.registerProblem(element,
                              StringUtil.capitalize(RBundle.message("gems.inspection.requirement.not.satisfiable", gemName)),
                              new RemoveRequirementQuickFix());
    } else if (sdk != null) {
      if (!RubyGemDetector.isGemSupportedBySdk(dependency.getName(), dependency, sdk)) {
        // if it is a modifier statement its okay to silenty ignore
        if (element.getParent() instanceof RModifierStatement || dependency.getPlatforms() != null) return;

        visitor.registerProblem(element,
                                StringUtil.capitalize(RBundle.message("gems.inspection.gem.not.supported.by.sdk",
                                                                      gemName, sdk.getName())),
                                new LocalQuickFix[0]);
        return;
      }
      // A gem matching the full requirement is installed, so nothing is reported.
      if (GemSearchUtil.findGem(sdk, dependency) != null) return;

      // Distinguishes a gem present only in another version from a gem missing entirely, which
      // selects between the two messages.
      final boolean isGemAvailable = GemSearchUtil.findGem(sdk, gemName) != null;
      final String messageText = isGemAvailable
                            ? RBundle.message("gems.inspection.gem.with.requirements.not.available", gemName, sdk.getName())
                            : RBundle.message("gems.inspection.gem.not.available", gemName, sdk.getName());

      final List<LocalQuickFix> fixes = new ArrayList<LocalQuickFix>();
      if (gemFile != null) {
        fixes.add(new RunBundlerInstallQuickFix(module));
      }

      // Non-short-circuit OR, so both checks run. True for path or git dependencies, and the
      // install fix below is offered only when this is false.
      final boolean canBeInstalled = dependency.isFromPath() | dependency.isGit();
      // Example: no Gemfile and a plain versioned gem gives InstallGemQuickFix. A Gemfile gives
      // only the Bundler fix. No Gemfile plus a git dependency leaves the list empty, which leads
      // to the git-not-allowed message.
      if (gemFile == null && !canBeInstalled) {
        fixes.add(new InstallGemQuickFix(sdk, module, dependency));
      }
      if (!fixes.isEmpty()) {
        visitor.registerProblem(element, StringUtil.capitalize(messageText), fixes.toArray(new LocalQuickFix[fixes.size()]));
      } else {
        visitor.registerProblem(element,
                                StringUtil.capitalize(RBundle.message("gems.inspection.git.dependency.not.allowed")),
                                new LocalQuickFix[0]);
      }
    } else {
      visitor.registerProblem(element,
                              StringUtil.capitalize(RBundle.message("gems.inspection.gem.no.sdk", gemName)),
                              new LocalQuickFix[0]);
    }
  }

  @Override
  public void visitRConstant(RConstant rConstant) {
    ProgressManager.checkCanceled();

    // Matches the constant's exact source text.
    if (!"RAILS_GEM_VERSION".equals(rConstant.getText())) return;

    final RAssignmentExpression assignment = RAssignmentExpressionNavigator.getAssignmentByLeftPart(rConstant);
    if (assignment == null) return;
    final RPsiElement value = assignment.getValue();

    // Only a string literal value is used, with its quotes stripped, so '2.3.8' becomes 2.3.8.
    final String gemVersion = value instanceof RStringLiteral ? TextUtil.removeQuoting(value.getText()) : null;
    final GemDependency dependency = gemVersion != null ? GemDependency.create("rails", gemVersion) : null;
    if (dependency == null) return;

    final Module module = ModuleUtilCore.findModuleForPsiElement(rConstant);
    if (module == null || !RailsFacetUtil.hasRailsSupport(module)) return;

    // Searches all gems of the module rather than the SDK. A match suppresses the warning, which
    // is otherwise placed on the whole assignment.
    if (GemSearchUtil.findGem(GemManager.getAllGems(module), dependency) != null) return;

    createWarning(this, assignment, "rails", dependency);
  }

  @Nullable
  public static GemReference findGemReference(PsiElement element) {
    ProgressManager.checkCanceled();
    final RCall call = RubyPsiUtil.getInstance().getCoveringRCall(element);
    // Only calls of the gem call type qualify. The first GemReference among the element's
    // references is returned.
    if (call == null || call.getCallType() != GemCallTypeProvider.GEM_CALL) return null;

    for (PsiReference reference : element.getReferences()) {
      if (reference instanceof GemReference) {
        return (GemReference)reference;
      }
    }

    return null;
  }

  private void checkMissingGems(PsiElement element) {
    if (gemFileChecked) return;

    final Module module = ModuleUtilCore.findModuleForPsiElement(element);
    final RFile gemFile = BundlerUtil.getGemFile(module);
    if (gemFile != null && element.getContainingFile() == gemFile) {
      // The flag is stored as user data on the Gemfile, and an absent value counts as false.
      final Boolean hasMissing = module != null ? gemFile.getUserData(BundlerGemInfrastructure.GEMFILE_HAS_MISSING_GEMS) : null;
      hasMissingGems = hasMissing != null && hasMissing;
    }

    gemFileChecked = true;
  }
}
