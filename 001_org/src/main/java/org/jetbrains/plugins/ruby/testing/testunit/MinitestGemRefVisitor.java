/*
 * Flags a minitest or minitest-rails gem reference in a Gemfile when minitest-reporters is neither
 * installed nor mentioned in that Gemfile. It offers two quick fixes: add minitest-reporters, or
 * swap the gem for test-unit. The base visitor calls inspectGemDependency for each gem reference
 * it finds, and this class only decides whether to report it.
 */
package org.jetbrains.plugins.ruby.testing.testunit;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.inspection.BaseGemfileGemRefVisitor;
import org.jetbrains.plugins.ruby.gem.inspection.quickfixes.InsertGemDependencyQuickFix;
import org.jetbrains.plugins.ruby.gem.inspection.quickfixes.ReplaceGemDependencyQuickFix;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

public class MinitestGemRefVisitor extends BaseGemfileGemRefVisitor {
  private static final String reportersVersion = ">= 0.5.0";
  /**
   * The floor against which a declared minitest requirement is compared; declarations that pass
   * canEat against it are not reported.
   */
  private static final GemDependency minitestGemDependency = GemDependency.create("minitest", ">=5.0.0");

  public MinitestGemRefVisitor(@NotNull ProblemsHolder holder) {
    super(holder);
  }

  @Override
  protected void inspectGemDependency(PsiElement element,
                                      @NotNull String name,
                                      @Nullable GemDependency dependency,
                                      @NotNull RFile gemfile) {

    // Any other gem name falls through with nothing reported.
    if ("minitest".equals(name) || "minitest-rails".equals(name)) {
      Module module = ModuleUtil.findModuleForPsiElement(gemfile);
      // The gem lookup and SDK lookup below both need a module, so a Gemfile outside any module is
      // skipped.
      if (module == null) {
        return;
      }

      // do not signal if we use more recent version of minitest
      if (dependency != null && dependency.canEat(minitestGemDependency)) {
        return;
      }


      // if we have minitest-reporters gem installed, then everything is OK
      GemInfo gemInfo = GemSearchUtil.findGem(module, "minitest-reporters");
      if (gemInfo != null) {
        return;
      }
      // if we have minitest-reporters mentioned in Gemfile - then we don't complain
      Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
      // Without a Ruby SDK the Gemfile cannot be checked through Bundler, so the problem is still
      // reported.
      if (sdk != null) {
        if (BundlerUtil.isGemMentioned(gemfile, sdk, "minitest-reporters")) {
          return;
        }
      }

      // The first fix inserts minitest-reporters with the same ">= 0.5.0" requirement the message
      // shows. The second replaces the referenced gem (minitest or minitest-rails) with test-unit
      // and passes null where the other fix passes a version string.
      LocalQuickFix[] fixes = {
        new InsertGemDependencyQuickFix("minitest-reporters", reportersVersion),
        new ReplaceGemDependencyQuickFix(name, "test-unit", null)
      };
      registerProblem(
        element,
        RBundle.message("gems.inspection.minitest.gem.reporter.not.installed", reportersVersion),
        fixes
      );
    }
  }
}
