/*
 * Pairs a mailer with one of its public instance methods, which this model treats as a mailer
 * action. fromMethod is the entry point: it rejects unsuitable methods and builds the mailer from
 * the method's class through RailsMailer.fromClass. getTemplates scans the mailer's templates
 * folder for files whose view name equals the method name.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.nameConventions.ViewsConventions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class RailsMailerMethod extends RailsItem {
    private final RailsMailer mailer;
    private final RMethod method;

    RailsMailerMethod(final RailsMailer mailer, final RMethod method) {
        super(mailer.getModule());
        this.mailer = mailer;
        this.method = method;
    }

    @Nullable
    public static RailsMailerMethod fromMethod(@NotNull final RMethod method) {
        // Singleton methods and non-public methods are rejected before the enclosing class is
        // examined.
        if (!isPublicInstanceMethod(method)) {
            return null;
        }
        final RContainer parentContainer = method.getParentContainer();
        // Methods outside a class, for example in a module, give null.
        if (!(parentContainer instanceof RClass)) {
            return null;
        }
        final RailsMailer mailer = RailsMailer.fromClass((RClass) parentContainer);
        // Null when the enclosing class is not accepted as a mailer.
        return mailer != null ? new RailsMailerMethod(mailer, method) : null;
    }

    private static boolean isPublicInstanceMethod(final RMethod method) {
        if (method instanceof RSingletonMethod) {
            return false;
        }
        if (method.getVisibility() != Visibility.PUBLIC) {
            return false;
        }
        return true;
    }

    public List<RailsMailerTemplate> getTemplates() {
        VirtualFile templatesFolder = mailer.getTemplatesFolder();
        // Always a new list, empty when the templates folder is missing or nothing matches.
        List<RailsMailerTemplate> result = new ArrayList<RailsMailerTemplate>();
        if (templatesFolder != null) {
            for (VirtualFile file : templatesFolder.getChildren()) {
                // Every child whose view name equals the method name is added, so several files,
                // such as one per format, can belong to one method.
                if (ViewsConventions.getViewOrLayoutNameByFileName(file.getName()).equals(getName())) {
                    result.add(new RailsMailerTemplate(file, getModule()));
                }
            }
        }
        return result;
    }

    public String getName() {
        return method.getName();
    }
}
