/*
 * Finds Rails navigation targets for mailer code. Each lookup first asks whether the file is a
 * mailer template; only if it is not is the file treated as a mailer class. So a template leads
 * back to its owner, and a mailer method leads on to its templates.
 */
package org.jetbrains.plugins.ruby.rails.actions.navigation.providers;

import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.actions.navigation.RailsNavigateFromProvider;
import org.jetbrains.plugins.ruby.rails.model.RailsBaseView;
import org.jetbrains.plugins.ruby.rails.model.RailsMailer;
import org.jetbrains.plugins.ruby.rails.model.RailsMailerMethod;
import org.jetbrains.plugins.ruby.rails.model.RailsMailerTemplate;
import org.jetbrains.plugins.ruby.rails.model.RailsViewOwner;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public class NavigateFromMailerProvider extends RailsNavigateFromProvider {
  @Override
  @NotNull
  public List<? extends RailsBaseView> viewsBy(@NotNull final PsiElement location, final boolean isAlternate) {
    // A template file counts as its own view, so navigating from it yields just that one template.
    final RailsMailerTemplate template = RailsMailerTemplate.fromFile(location.getContainingFile());
    if (template != null) {
      return Collections.singletonList(template);
    }
    // Passing false lets the location itself match when it is already a method. A method
    // recognised as a mailer method then supplies its templates.
    final RMethod mailer = PsiTreeUtil.getParentOfType(location, RMethod.class, false);
    if (mailer != null) {
      final RailsMailerMethod mailerMethod = RailsMailerMethod.fromMethod(mailer);
      if (mailerMethod != null) {
        return mailerMethod.getTemplates();
      }
    }
    return Collections.emptyList();
  }

  @Override
  public RailsViewOwner controllerBy(@NotNull final PsiFile psiFile) {
    final RailsMailerTemplate template = RailsMailerTemplate.fromFile(psiFile);
    if (template != null) {
      return template.getViewOwner();
    }
    // Not a template: the file is resolved as a mailer class within its module.
    return RailsMailer.fromFile(ModuleUtilCore.findModuleForPsiElement(psiFile), psiFile.getVirtualFile());
  }

  @Override
  public String viewsFolderUrlBy(@NotNull final PsiElement location) {
    final RailsMailer mailer =
      RailsMailer.fromFile(ModuleUtilCore.findModuleForPsiElement(location), location.getContainingFile().getVirtualFile());
    // A non-mailer file, or a mailer without a templates folder, gives a null URL.
    final VirtualFile mailerViews = mailer != null ? mailer.getTemplatesFolder() : null;
    return mailerViews != null ? mailerViews.getUrl() : null;
  }

  @Override
  public String getDefaultViewExtension() {
    return ".text.erb";
  }
}
