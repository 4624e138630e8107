/*
 * Models Rails mailer classes. fromClass and fromFile both end in isMailerClass, which requires
 * the class to sit in a folder named "mailers" or have a name ending in "Mailer". The class must
 * also pass checkPathMatchesQualifiedName against the models root or the mailers root. fromFile
 * first filters by file name or folder and then tries the file's top-level classes.
 * getTemplatesFolder maps a mailer to its folder under the views root, and isActionMailerClass
 * separately tests a symbol or class for inheritance from ActionMailer::Base.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class RailsMailer extends RailsViewOwner {

    protected RailsMailer(@NotNull final Module module, @NotNull final RClass aClass) {
        super(module, aClass);
    }

    @Nullable
    public static RailsMailer fromClass(final RClass rClass) {
        // A class outside any Rails app yields null before any file or name check.
        final RailsApp app = RailsApp.fromPsiElement(rClass);
        if (app == null) {
            return null;
        }
        // The folder test uses the class's own file, so a class in a mailers folder qualifies even
        // without a Mailer suffix.
        final VirtualFile file = rClass.getContainingFile().getVirtualFile();
        final boolean isInMailersFolder = isInMailersFolder(file);
        if (!isMailerClass(app, rClass, isInMailersFolder)) {
            return null;
        }
        return new RailsMailer(app.getModule(), rClass);
    }

    @Nullable
    public static RailsMailer fromFile(final Module module, final @Nullable VirtualFile file) {
        final boolean isInMailersFolder = isInMailersFolder(file);
        // Cheap name checks come before any PSI lookup. A file such as user_mailer.rb, or any file
        // whose parent folder is named mailers, goes on; a null file stops here.
        if (file == null || (!hasMailerFileName(file) && !isInMailersFolder)) {
            return null;
        }
        final RailsApp app = RailsApp.fromModule(module);
        if (app == null) {
            return null;
        }
        final PsiFile psiFile = PsiManager.getInstance(module.getProject()).findFile(file);
        if (psiFile instanceof RFile) {
            // Only top-level classes are tried and the first that qualifies wins; nested classes
            // and later matches are ignored.
            for (RClass rClass : RContainerUtil.getTopLevelClasses((RFile) psiFile)) {
                if (isMailerClass(app, rClass, isInMailersFolder)) {
                    return new RailsMailer(module, rClass);
                }
            }
        }
        return null;
    }

    private static boolean isInMailersFolder(final VirtualFile file) {
        // Only the immediate parent's name is compared, so app/mailers/admin/x.rb is not in the
        // mailers folder; a null file or a file with no parent gives false.
        String parentName = file != null && file.getParent() != null ? file.getParent().getName() : null;
        return "mailers".equals(parentName);
    }

    private static boolean hasMailerFileName(final VirtualFile file) {
        return file.getNameWithoutExtension().endsWith("_mailer");
    }

    private static boolean isMailerClass(final RailsApp app, final RClass rClass, final boolean isInMailersFolder) {
        // Both parts must hold: the folder or name condition, and a path match under either the
        // models or the mailers root.
        if ((isInMailersFolder || rClass.getName().endsWith("Mailer"))
                && (checkPathMatchesQualifiedName(rClass, app.getModelsRoot()) || checkPathMatchesQualifiedName(rClass, app.getMailersRoot()))) {
            return true;
        }
        return false;
    }

    @Nullable
    public VirtualFile getTemplatesFolder() {
        final VirtualFile viewsRoot = getApp().getViewsRoot();
        // Looks up the child of the views root named by the underscore-cased class name; null when
        // the views root or that child is missing.
        return viewsRoot == null ? null : viewsRoot.findChild(NamingConventions.toUnderscoreCase(myClass.getName()));
    }

    public static boolean isActionMailerClass(@Nullable final Symbol symbol) {
        // Filters in steps before testing inheritance. The symbol must be a class backed by an
        // RClass in a module that has a Rails app, and its file must not be a vendored gem file.
        if (symbol == null || symbol.getType() != Type.CLASS) {
            return false;
        }
        final PsiElement psiElement = symbol.getPsiElement();
        if (!(psiElement instanceof RClass)) {
            return false;
        }
        final Module module = ModuleUtil.findModuleForPsiElement(psiElement);
        if (module == null) {
            return false;
        }
        final RailsApp app = RailsApp.fromModule(module);
        if (app == null || app.isVendorGemFile(psiElement.getContainingFile())) {
            return false;
        }
        return isActionMailerClass((RClass) psiElement);
    }

    public static boolean isActionMailerClass(final RClass rClass) {
        return RContainerUtil.isInheritor(rClass, "ActionMailer::Base");
    }


}
