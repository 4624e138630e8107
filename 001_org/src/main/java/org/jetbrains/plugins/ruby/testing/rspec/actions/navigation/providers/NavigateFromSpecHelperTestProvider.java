/*
 * Navigates from a helper spec to the helper, controller and model it relates to. helperBy maps
 * the spec to a helper through the base class's helper-spec lookup. controllerBy asks that helper
 * for its controller, and modelBy asks that controller for its model, so each call repeats the
 * chain from the start. A null at any step yields null.
 */
package org.jetbrains.plugins.ruby.testing.rspec.actions.navigation.providers;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;

/**
 * Implementation for RSpec: assume that helper is placed in the same
 * directory as helper spec tests, with the same name and _spec suffix.
 */
public class NavigateFromSpecHelperTestProvider extends AbstractNavigateFromSpecProvider {

    @Override
    public RailsHelper helperBy(@NotNull final PsiFile psiFile) {
        final VirtualFile vFile = psiFile.getVirtualFile();
        if (vFile == null) {
            return null;
        }

        final RailsApp app = getApp(psiFile);
        if (app == null) {
            return null;
        }

        // Null also when the spec lies outside the helper spec root or no matching helper file
        // exists.
        return getHelperBySpecHelperTest(vFile, app);
    }

    @Override
    public RailsController controllerBy(@NotNull final PsiFile psiFile) {
        final RailsHelper railsHelper = helperBy(psiFile);
        return railsHelper != null ? railsHelper.getController() : null;
    }

    @Override
    public RailsModel modelBy(@NotNull final PsiFile psiFile) {
        // Chained through controllerBy, so a model is found only when both the helper and its
        // controller resolve.
        final RailsController railsController = controllerBy(psiFile);
        return railsController != null ? railsController.getModel() : null;
    }
}
