/*
 * Flags a Ruby file when the module that holds it has no Ruby interpreter, or has an SDK that is
 * not a RubySdkType with a valid path. It offers a quick fix that opens the interpreter settings
 * page. buildVisitor hands each file to Visitor, which resolves the module and then its SDK.
 * Visitor registers at most one problem per file, each with a ConfigureInterpreterFix attached.
 * Files that belong to no module are never reported.
 */
package org.jetbrains.plugins.ruby.ruby.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkTypeId;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.util.PlatformUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

public final class RubyInterpreterInspection extends RubyInspection {

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new Visitor(holder);
  }

  private static final class Visitor extends RubyInspectionVisitor {

    public Visitor(@NotNull final ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitRFile(final RFile file) {
      super.visitRFile(file);

      // The assertion is only checked when the JVM runs with assertions enabled; otherwise the
      // visit continues outside RubyMine too.
      assert PlatformUtils.isRubyMine() : "must not be executed outside of RubyMine";

      // A null module skips both checks below, so a file outside any module gets no problem.
      final Module module = ModuleUtilCore.findModuleForPsiElement(file);
      // skip the base-language file of a template view
      if (file.getViewProvider() instanceof TemplateLanguageFileViewProvider &&
          file.getLanguage() == file.getViewProvider().getBaseLanguage()) {
        return;
      }

      if (module != null) {
        final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
        // The return keeps the second check from reaching the null SDK and keeps the file to a
        // single problem.
        if (sdk == null) {
          registerProblem(file, RBundle.message("inspection.invalid.interpreter.not.configured"), new ConfigureInterpreterFix());
          return;
        }

        final SdkTypeId sdkType = sdk.getSdkType();

        // The cast runs only after the instanceof test succeeds, through short-circuit evaluation.
        // A foreign SDK type and an invalid path share one message.
        if ((!(sdkType instanceof RubySdkType)) || !((RubySdkType)sdkType).sdkHasValidPath(sdk)) {
          registerProblem(file, RBundle.message("inspection.invalid.interpreter.configured"), new ConfigureInterpreterFix());
          return;
        }
      }
    }
  }

  /**
   * Name and family name return the same bundle text.
   */
  private static final class ConfigureInterpreterFix
    implements LocalQuickFix {

    @NotNull
    public String getName() {
      return RBundle.message("inspection.invalid.interpreter.quick.fix.name");
    }

    @NotNull
    public String getFamilyName() {
      return RBundle.message("inspection.invalid.interpreter.quick.fix.name");
    }

    public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
      // The settings dialog is queued with invokeLater rather than opened inside applyFix itself.
      ApplicationManager.getApplication().invokeLater(new Runnable() {
        @Override
        public void run() {
          ShowSettingsUtil.getInstance().showSettingsDialog(project, RBundle.message("ruby.ide.sdk.configurable.name"));
        }
      });
    }
  }
}
