package org.jetbrains.plugins.ruby.rails.codeInsight;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testIntegration.TestFinder;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsAction;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsBaseView;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsLayout;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.rails.model.RailsPartialView;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * Navigation between the parts of a Rails application and their tests: from a file of the
 * application (a controller and its actions, a model, a helper, a view) to its tests, and from a
 * test back to what it tests. Subclasses tell the tests of one framework (Test::Unit, RSpec).
 */
public abstract class AbstractRailsTestFinder implements TestFinder {

  /**
   * The class or module around the element, else its file.
   */
  @Override
  @Nullable
  public PsiElement findSourceElement(@NotNull final PsiElement from) {
    final RContainer container = RubyPsiUtil.getInstance().getContainingRClassOrModule(from);
    return container != null ? container : from.getContainingFile();
  }

  /**
   * The tests of what the element is part of. An action's tests come first (a method of a
   * controller); then its controller's, model's, helper's or view's, by its file.
   */
  @Override
  @NotNull
  public Collection<PsiElement> findTestsForClass(@NotNull final PsiElement element) {
    final PsiFile psiFile = element.getContainingFile();
    final VirtualFile vFile = psiFile != null ? psiFile.getVirtualFile() : null;
    final RailsApp app = vFile != null ? RailsApp.fromPsiElement(element) : null;
    if (app == null) {
      return Collections.emptyList();
    }
    final Module module = app.getModule();

    final RailsAction action = RailsAction.fromMethod(PsiTreeUtil.getParentOfType(element, RMethod.class, false));
    if (action != null) {
      final Collection<PsiElement> tests = findTestsForAction(action);
      if (!tests.isEmpty()) return tests;
    }
    final RailsController controller = RailsController.fromFile(module, vFile);
    if (controller != null) {
      return findTestsForRailsController(controller);
    }
    final RailsModel model = RailsModel.fromFile(module, vFile);
    if (model != null) {
      return findTestsForRailsModel(model);
    }
    final RailsHelper helper = RailsHelper.fromFile(module, vFile);
    if (helper != null) {
      return findTestsForRailsHelper(helper);
    }
    RailsBaseView view = RailsView.fromFile(psiFile);
    view = view != null ? view : RailsPartialView.fromFile(psiFile);
    view = view != null ? view : RailsLayout.fromFile(psiFile);
    if (view != null) {
      return findTestsForView(view);
    }
    return Collections.emptyList();
  }

  /**
   * What the test file of the element tests; empty for a file that is no test of the
   * application.
   */
  @Override
  @NotNull
  public Collection<PsiElement> findClassesForTest(@NotNull final PsiElement element) {
    final PsiFile psiFile = element.getContainingFile();
    final VirtualFile vFile = psiFile != null ? psiFile.getVirtualFile() : null;
    final RailsApp app = vFile != null ? RailsApp.fromPsiElement(element) : null;
    if (app == null || !isTest(vFile, app)) {
      return Collections.emptyList();
    }
    return findClassesForTest(element, app, vFile, psiFile);
  }

  @Override
  public boolean isTest(@NotNull final PsiElement element) {
    final PsiFile psiFile = element.getContainingFile();
    final VirtualFile vFile = psiFile != null ? psiFile.getVirtualFile() : null;
    final RailsApp app = vFile != null ? RailsApp.fromPsiElement(element) : null;
    return app != null && isTest(vFile, app);
  }

  @NotNull
  protected abstract Collection<PsiElement> findClassesForTest(@NotNull PsiElement element, @NotNull RailsApp app,
                                                               @NotNull VirtualFile vFile, @NotNull PsiFile psiFile);

  protected abstract boolean isTest(@NotNull VirtualFile vFile, @NotNull RailsApp app);

  @NotNull
  protected abstract Collection<PsiElement> findTestsForRailsController(@NotNull RailsController controller);

  @NotNull
  protected abstract Collection<PsiElement> findTestsForRailsModel(@NotNull RailsModel model);

  @NotNull
  protected abstract Collection<PsiElement> findTestsForRailsHelper(@NotNull RailsHelper railsHelper);

  @NotNull
  protected abstract Collection<PsiElement> findTestsForView(RailsBaseView view);

  @NotNull
  protected abstract Collection<PsiElement> findTestsForAction(RailsAction action);
}
