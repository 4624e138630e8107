/*
 * Maps RSpec spec files back to the Rails helper, controller, model or view they test. Each lookup
 * first checks that the spec lies under the matching spec root of the RailsApp. getSpecTargetBy
 * then rebuilds the spec's path relative to that root under the corresponding app root, and the
 * file found is wrapped as the Rails entity. The controller-by-view lookup instead treats the
 * spec's directory path as a qualified controller name. getApp supplies the app from the PSI
 * file's module, and a missing module, root or file yields null.
 */
package org.jetbrains.plugins.ruby.testing.rspec.actions.navigation.providers;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.actions.navigation.RailsNavigateFromProvider;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.rails.rspec.RailsRSpecUtil;

/**
 * Implementation for RSpec: assume that corresponding entities are
 * placed in the same directory as spec tests, with the same names and _spec suffix
 */
public abstract class AbstractNavigateFromSpecProvider extends RailsNavigateFromProvider {
    /**
     * Suffix that spec file names carry compared with the file they test.
     */
    @NonNls public static final String SPEC_TEST_SUFFIX = "_spec";

    /**
     * Null when the PSI file belongs to no module; otherwise the result of RailsApp.fromModule,
     * which may also be null.
     */
    @Nullable
    protected static RailsApp getApp(@NotNull final PsiFile psiFile) {
        final Module module = ModuleUtil.findModuleForPsiElement(psiFile);
        if (module == null) {
            return null;
        }
        return RailsApp.fromModule(module);
    }

    @Nullable
    public static RailsHelper getHelperBySpecHelperTest(final VirtualFile vFile, final RailsApp app) {
        final VirtualFile specTestsRoot = app.getSpecTestsHelpersRoot();
        if (specTestsRoot != null) {
            // Rejecting files outside the helper spec root keeps the relative path computed in
            // getSpecTargetBy inside that root.
            if (!VfsUtil.isAncestor(specTestsRoot, vFile, false)) {
                return null;
            }
            final VirtualFile target = getSpecTargetBy(vFile, specTestsRoot, app.getHelpersRoot());
            if (target != null) {
                return RailsHelper.fromFile(app.getModule(), target);
            }

        }
        // Also reached when the helpers root is missing or no matching helper file exists.
        return null;
    }

    @Nullable
    public static RailsController getControllerBySpecControllerTest(final VirtualFile vFile, final RailsApp app) {
        final VirtualFile specTestsRoot = app.getSpecTestsControllersRoot();
        if (specTestsRoot != null) {
            if (!VfsUtil.isAncestor(specTestsRoot, vFile, false)) {
                return null;
            }
            final VirtualFile target = getSpecTargetBy(vFile, specTestsRoot, app.getControllersRoot());
            if (target != null) {
                return RailsController.fromFile(app.getModule(), target);
            }

        }
        return null;
    }

    @Nullable
    public static RailsModel getModelBySpecModelTest(final VirtualFile vFile, final RailsApp app) {
        final VirtualFile specTestsRoot = app.getSpecTestsModelsRoot();
        if (specTestsRoot != null) {
            if (!VfsUtil.isAncestor(specTestsRoot, vFile, false)) {
                return null;
            }
            final VirtualFile target = getSpecTargetBy(vFile, specTestsRoot, app.getModelsRoot());
            if (target != null) {
                return RailsModel.fromFile(app.getModule(), target);
            }
        }
        return null;
    }

    @Nullable
    public static RailsView getViewBySpecViewTest(final VirtualFile vFile, final RailsApp app) {
        // Same flow as the other lookups, except that RailsView.fromFile takes the file before the
        // module.
        final VirtualFile specTestsRoot = app.getSpecTestsViewsRoot();
        if (specTestsRoot != null) {
            if (!VfsUtil.isAncestor(specTestsRoot, vFile, false)) {
                return null;
            }
            final VirtualFile target = getSpecTargetBy(vFile, specTestsRoot, app.getViewsRoot());
            if (target != null) {
                return RailsView.fromFile(target, app.getModule());
            }
        }
        return null;
    }

    @Nullable
    public static RailsController getControllerBySpecViewTest(final VirtualFile vFile, final RailsApp app) {
        final VirtualFile specTestsRoot = app.getSpecTestsViewsRoot();
        if (specTestsRoot != null) {
            if (!VfsUtil.isAncestor(specTestsRoot, vFile, false)) {
                return null;
            }
            // The spec's directory relative to the views spec root becomes the qualified
            // controller name; for example, a spec in admin/users under that root gives
            // "admin/users".
            final String parentPath = VfsUtilCore.getRelativePath(vFile.getParent(), specTestsRoot, '/');

            return RailsController.fromQualifiedName(app.getModule(), parentPath);
        }
        return null;
    }

    /**
     * Returns null when targetRoot is null, when the spec name maps to no target name, or when no
     * file exists at the rebuilt path.
     */
    @Nullable
    public static VirtualFile getSpecTargetBy(final VirtualFile vFile,
                                              final VirtualFile specTestsRoot,
                                              final VirtualFile targetRoot) {
        if (targetRoot != null) {
            final String currentPath = VfsUtilCore.getRelativePath(vFile.getParent(), specTestsRoot, '/');
            // The target file name is derived from the spec's name by RailsRSpecUtil; null means
            // the name does not map, so nothing is looked up.
            final String fileName = RailsRSpecUtil.getSpecTargetFileNameBy(vFile.getName());
            if (fileName == null) {
                return null;
            }
            // For example, a spec in admin/user_spec.rb under the spec root gives currentPath
            // "admin", and a mapped name user.rb is then looked up as admin/user.rb. An empty
            // currentPath uses the bare name, so no leading slash is added.
            final String filePath = StringUtil.isEmpty(currentPath) ? fileName : (currentPath + '/' + fileName);
            return targetRoot.findFileByRelativePath(filePath);

        }
        return null;
    }
}
