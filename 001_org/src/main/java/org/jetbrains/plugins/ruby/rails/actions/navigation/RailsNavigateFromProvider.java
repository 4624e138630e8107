package org.jetbrains.plugins.ruby.rails.actions.navigation;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.rails.model.RailsViewOwner;

/**
 * Finds, for a file of one kind (a controller, a view, a test...), the controller, helper, model
 * and views the switch actions go to. Each kind answers only what it knows; the others give null
 * or nothing.
 */
public abstract class RailsNavigateFromProvider {
  public static final ExtensionPointName<RailsNavigateFromProvider> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.rails.navigateFromProvider");

  @Nullable
  public RailsViewOwner controllerBy(@NotNull final PsiFile psiFile) {
    return null;
  }

  @Nullable
  public RailsHelper helperBy(@NotNull final PsiFile psiFile) {
    return null;
  }

  @Nullable
  public RailsModel modelBy(@NotNull final PsiFile psiFile) {
    return null;
  }

  /**
   * The views of the place: those of its action, of its class, or the view itself. The list holds
   * RailsBaseView items of the kind the provider knows.
   */
  @NotNull
  public List viewsBy(@NotNull final PsiElement location, final boolean isAlternate) {
    return Collections.emptyList();
  }

  /**
   * The URL of the folder new views of the place go to; null when the place has none.
   */
  @Nullable
  public String viewsFolderUrlBy(@NotNull final PsiElement location) {
    return null;
  }

  /**
   * The extensions of a new view, after its name: ".html.erb".
   */
  @Nullable
  public String getDefaultViewExtension() {
    return null;
  }
}
