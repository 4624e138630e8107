/*
 * Resolves Rails navigation targets starting from a controller file or an element inside one. The
 * controller comes straight from the file, and the helper and model are reached through it. Views
 * come from the enclosing action method when there is one, and otherwise from the enclosing
 * controller class.
 */
package org.jetbrains.plugins.ruby.rails.actions.navigation.providers;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.actions.navigation.RailsNavigateFromProvider;
import org.jetbrains.plugins.ruby.rails.model.RailsAction;
import org.jetbrains.plugins.ruby.rails.model.RailsBaseView;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public class NavigateFromControllerProvider extends RailsNavigateFromProvider {
    public RailsController controllerBy(@NotNull final PsiFile psiFile) {
        return RailsController.fromFile(psiFile);
    }

    public RailsHelper helperBy(@NotNull final PsiFile psiFile) {
        // Returns null when the file does not resolve to a controller. modelBy below follows the
        // same pattern.
        final RailsController controller = RailsController.fromFile(psiFile);
        return controller != null ? controller.getHelper() : null;
    }

    public RailsModel modelBy(@NotNull final PsiFile psiFile) {
        final RailsController controller = RailsController.fromFile(psiFile);
        return controller != null ? controller.getModel() : null;
    }

    @NotNull
    public List<? extends RailsBaseView> viewsBy(@NotNull final PsiElement location, final boolean withPartials) {
        return findViews(location, withPartials);
    }

    static List<? extends RailsBaseView> findViews(final PsiElement location, final boolean withPartials) {
        // Passing false lets the location itself count when it is already a method.
        final RMethod parentMethod = PsiTreeUtil.getParentOfType(location, RMethod.class, false);
        // Inside a method, only that action's views are returned and withPartials is ignored. A
        // method that is not an action skips the class lookup entirely and ends with the empty
        // list.
        if (parentMethod != null) {
            final RailsAction action = RailsAction.fromMethod(parentMethod);
            if (action != null) {
                return action.getViews();
            }
        } else {
            // Outside any method, the whole controller class supplies the views. For example, a
            // caret on the class line lists every view of that controller.
            final RClass clazz = PsiTreeUtil.getParentOfType(location, RClass.class, false);
            if (clazz != null) {
                final RailsController controller = RailsController.fromClass(clazz);
                if (controller != null) {
                    if (withPartials) {
                        return controller.getAllViewsAndPartials();
                    } else {
                        return controller.getAllViews();
                    }
                }
            }
        }
        // Returns an empty list rather than null, which keeps the @NotNull contract of viewsBy.
        return Collections.emptyList();
    }

    public String viewsFolderUrlBy(@NotNull final PsiElement location) {
        // Only the enclosing class is checked, so this also works from inside a method. It returns
        // null when no controller wraps the location.
        final RClass clazz = PsiTreeUtil.getParentOfType(location, RClass.class, false);
        if (clazz != null) {
            final RailsController controller = RailsController.fromClass(clazz);
            if (controller != null) {
                return controller.getViewsFolderUrl();
            }
        }
        return null;
    }

    @Override
    public String getDefaultViewExtension() {
        return ".html.erb";
    }
}
