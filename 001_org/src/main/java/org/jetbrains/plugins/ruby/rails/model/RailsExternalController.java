/*
 * Builds controller model objects for Ruby classes that live in installed gems rather than in the
 * application itself. fromExternalClass returns null for a null class or app, and also when
 * isControllerClass rejects the class. isControllerClass requires that ControllersConventions can
 * derive a controller name from the class name. It also requires one of the module's gems to have
 * an app/controllers folder that passes checkPathMatchesQualifiedName for the class.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.rails.nameConventions.ControllersConventions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public class RailsExternalController extends RailsController {

    @Override
    @NotNull
    public List<RailsView> getAllViews() {
        return super.getAllViews();
    }

    /**
     * Private, so instances come only from fromExternalClass after every check has passed.
     */
    private RailsExternalController(@NotNull final Module module, @NotNull final RClass aClass) {
        super(module, aClass);
    }

    @Nullable
    public static RailsController fromExternalClass(@Nullable final RClass rClass, @Nullable final RailsApp app) {
        if (rClass == null) {
            return null;
        }
        if (app == null) {
            return null;
        }
        if (!isControllerClass(app, rClass)) {
            return null;
        }
        return new RailsExternalController(app.getModule(), rClass);
    }

    private static boolean isControllerClass(@NotNull final RailsApp app,
                                             @NotNull final RClass rClass) {
        // A class name with no controller name is rejected before any gem is scanned.
        if (ControllersConventions.getControllerNameByClassName(rClass.getName()) == null) {
            return false;
        }
        final Module module = app.getModule();
        // Stops at the first gem whose controllers folder matches; a module with no gems gives
        // false.
        for (GemInfo gem : GemManager.getAllGems(module)) {
            if (checkPathMatchesQualifiedName(rClass, getGemControllersFolder(gem))) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public static VirtualFile getGemControllersFolder(final GemInfo gem) {
        final VirtualFile controllers = gem.getFile();
        return controllers != null ? VirtualFileManager.getInstance().findFileByUrl(controllers.getUrl() + '/' + "app/controllers") : null;
    }
}
