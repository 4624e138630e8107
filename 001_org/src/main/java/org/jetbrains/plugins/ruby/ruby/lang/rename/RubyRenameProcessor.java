/*
 * Expands a single Ruby rename into a map of related renames that the rename refactoring then
 * applies. Renaming a file renames its sole top-level class or module, and renaming a class or
 * module renames its matching file, so each side stays in step with the other. Renames also reach
 * partial declarations, same-named methods in the module and sibling attribute accessor calls.
 * Plugins registered under EP_NAME can claim elements, add their own entries and supply the
 * post-rename callback. prepareRenaming stores whether a preview is forced, which
 * forcesShowPreview() reports afterwards, and findCollisions flags instance variables renamed to a
 * name without the at sign.
 */
package org.jetbrains.plugins.ruby.ruby.lang.rename;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.refactoring.RefactoringSettings;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.refactoring.rename.RenamePsiElementProcessor;
import com.intellij.refactoring.rename.UnresolvableCollisionUsageInfo;
import com.intellij.usageView.UsageInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyFQNUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RStubBasedPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.fields.RInstanceVariableImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyMethodNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyAttrCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class RubyRenameProcessor extends RenamePsiElementProcessor {
    /**
     * Extension point consulted by canProcessElement, runRenameProcessors and
     * getPostRenameCallback, so plugins can handle elements this class does not and add entries to
     * the rename map.
     */
    public static ExtensionPointName<RenameProcessor> EP_NAME =
            ExtensionPointName.create("org.jetbrains.plugins.ruby.rubyRenameProcessor");

    /**
     * Per-rename state written by prepareRenaming; it stays false until the first prepareRenaming
     * call.
     */
    private boolean forcePreview;

    @Override
    public boolean canProcessElement(final @NotNull PsiElement element) {
        // When file reference search is disabled in settings, Ruby files are refused outright,
        // even if an extension could handle them.
        if (element instanceof RFile && !RefactoringSettings.getInstance().RENAME_SEARCH_FOR_REFERENCES_FOR_FILE) {
            return false;
        }
        // Any named Ruby PSI element is accepted without asking the extensions.
        if (element instanceof RPsiElement && element instanceof PsiNamedElement) return true;
        for (RenameProcessor processor : Extensions.getExtensions(EP_NAME)) {
            if (processor.canProcessElement(element)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void prepareRenaming(final PsiElement element, final String newName, final Map<PsiElement, String> map) {
        forcePreview = forcesShowPreview(element);
        // Extensions see the primary element before this class adds its own entries.
        runRenameProcessors(element, newName, map);
        if (element instanceof RFile) {
            renameFileDeclarations((RFile) element, newName, map);
        }
        if (element instanceof RClass || element instanceof RModule) {
            processPartialDeclarations(element, newName, map);
            renameContainerFile(element, newName, map);
        }
        if (element instanceof RMethod) {
            renameMethodUsages((RMethod) element, newName, map);
        }
        if (element instanceof RCall && ((RCall) element).getCallType() instanceof RubyAttrCallType) {
            renameAttrCalls((RCall) element, newName, map);
        }
        // Copying the entries to an array lets extensions put into the map during the loop without
        // breaking iteration; entries they add here are not themselves passed to the extensions.
        Set<Map.Entry<PsiElement, String>> set = map.entrySet();
        for (final Map.Entry<PsiElement, String> s : set.toArray(new Map.Entry[set.size()])) {
            runRenameProcessors(s.getKey(), s.getValue(), map);
        }
    }

    private static void renameFileDeclarations(final RFile file, final String newName, Map<PsiElement, String> map) {
        List<RClass> classes = RContainerUtil.getTopLevelClasses(file);
        // A file qualifies only when it holds exactly one top-level class or module in total; for
        // example, one class plus one module gives a sum of 2 and nothing is renamed.
        if (classes.size() > 1) return;
        List<RModule> module = RContainerUtil.getTopLevelModules(file);
        if (classes.size() + module.size() != 1) return;
        final RContainer container = classes.size() == 1 ? classes.get(0) : module.get(0);
        // Only files named after their container follow along, e.g. class FooBar in foo_bar.rb.
        if (file.getName().equals(NamingConventions.toUnderscoreCase(container.getName()) + "." + "rb")) {
            String name = NamingConventions.toCamelCase(newName);
            // Drops the last 1 + 2 = 3 characters, the ".rb" extension, so newName is expected to
            // carry that suffix; "BazQux.rb" (9 chars) keeps the first 6, "BazQux".
            name = name.substring(0, name.length() - 1 - "rb".length());
            addRenameIfWritable(container, name, map);
            // Uses the derived class name, not the file name, for the container's other
            // declarations.
            processPartialDeclarations(container, name, map);
        }
    }

    @Override
    public boolean forcesShowPreview() {
        return forcePreview;
    }

    /**
     * True for every element except an RIdentifier that is a parameter declaration or a local
     * variable.
     */
    public static boolean forcesShowPreview(final PsiElement element) {
        // renaming a local variable or parameter does not force the preview
        return !(element instanceof RIdentifier) || (!((RIdentifier) element).isParameterDeclaration()
                && !((RIdentifier) element).isLocalVariable());
    }

    /**
     * Mirrors renameFileDeclarations: class FooBar in foo_bar.rb renamed to BazQux queues
     * foo_bar.rb as baz_qux.rb; files not following that convention are left alone.
     */
    private static void renameContainerFile(final PsiElement element, final String newName, final Map<PsiElement, String> map) {
        final RContainer container = (RContainer) element;
        final PsiFile containingFile = container.getContainingFile();
        if (containingFile instanceof RFile) {
            final RFile file = (RFile) containingFile;
            if ((NamingConventions.toUnderscoreCase(container.getName()) + "." + "rb")
                    .equals(file.getName())) {
                addRenameIfWritable(file, NamingConventions.toUnderscoreCase(newName) + "." + "rb",
                        map);
            }
        }
    }

    /**
     * Each extension that accepts the element may add any entries it needs to the shared map.
     */
    private static void runRenameProcessors(final PsiElement element, final String newName, final Map<PsiElement, String> map) {
        for (RenameProcessor processor : Extensions.getExtensions(EP_NAME)) {
            if (processor.canProcessElement(element)) {
                processor.prepareRenaming(element, newName, map);
            }
        }
    }

    /**
     * Matches purely by name through the method name index within the method's module, so every
     * same-named method there is queued, whatever class it belongs to.
     */
    private static void renameMethodUsages(final RMethod method, final String newName, final Map<PsiElement, String> map) {
        final Module module = ModuleUtil.findModuleForPsiElement(method);
        if (module == null) return;
        boolean methodUnderVendor = RailsUtil.isUnderVendor(method);
        final Collection<RPsiElement> elements =
                RubyMethodNameIndex.find(method.getProject(), method.getName(),
                        GlobalSearchScope.moduleScope(module));
        for (RPsiElement element : elements) {
            // Vendor code is touched only when the renamed method itself lives under vendor;
            // otherwise vendor matches are skipped.
            if (!methodUnderVendor && RailsUtil.isUnderVendor(element)) continue;
            addRenameIfWritable(element, newName, map);
        }
    }

    /**
     * Called both for a directly renamed class or module and for the container derived from a file
     * rename; the assert states the precondition.
     */
    public static void processPartialDeclarations(final PsiElement element, final String newName, final Map<PsiElement,
            String> map) {
        assert (element instanceof RModule) || (element instanceof RClass) :
                "Class or module expected here";

        final Module module = ModuleUtil.findModuleForPsiElement(element);
        // Elements outside any module produce no extra renames.
        if (module == null) return;
        boolean elementUnderVendor = RailsUtil.isUnderVendor(element);
        final PsiManager psiManager = element.getManager();
        final Collection<PsiElement> declarations =
                RubyFQNUtil.getFQNBasedPartialDeclarations((RContainer) element, false, element);

        for (PsiElement declaration : declarations) {
            // Declarations outside the project, such as library code, are never renamed, and
            // vendor ones follow the same rule as in renameMethodUsages.
            if (psiManager.isInProject(declaration)) {
                if (!elementUnderVendor && RailsUtil.isUnderVendor(declaration)) continue;
                addRenameIfWritable(declaration, newName, map);
            }
        }
    }

    private static void renameAttrCalls(final RCall call, final String newName, final Map<PsiElement, String> map) {
        // The attribute name is read from user data on the call; without it nothing is added.
        String name = call.getUserData(RCallImpl.ATTR_CALL_NAME);
        if (name == null) {
            return;
        }
        final Symbol symbol = SymbolUtil.getSymbolByContainer(SymbolUtil.getContextContainer(call));
        // The symbol for the call's enclosing container supplies the attribute methods visible at
        // the call.
        final List<Symbol> children = symbol.getChildren(Types.ATTR_METHODS, call);
        for (Symbol child : children) {
            final String s = child.getName();
            if (s == null) {
                continue;
            }
            // Both the reader name and the writer name with a trailing "=" count, so renaming attr
            // :foo also reaches foo= declarations.
            if (!(s.equals(name) || s.equals(name + "="))) {
                continue;
            }
            for (PsiElement declaration : child.getAllDeclarations(call)) {
                if (declaration != call && declaration instanceof RCall) {
                    if (((RCall) declaration).getCallType() instanceof RubyAttrCallType
                            ) {
                        // Copies the attribute name onto the sibling call so it carries the same
                        // data as the call being renamed.
                        declaration.putUserData(RCallImpl.ATTR_CALL_NAME, name);
                        addRenameIfWritable(declaration, newName, map);
                    }
                }
            }
        }
    }

    /**
     * Read-only elements are skipped; a second put for the same element replaces the earlier new
     * name.
     */
    private static void addRenameIfWritable(final PsiElement element, final String newName, final Map<PsiElement,
            String> map) {
        if (element.isWritable()) map.put(element, newName);
    }

    @Override
    public String getHelpID(final PsiElement element) {
        // One help topic serves every element kind.
        return "refactoring.renameDialogs";
    }

    @Override
    public boolean showRenamePreviewButton(final PsiElement element) {
        if (!(element instanceof RIdentifier)) {
            return false;
        }
        RIdentifier identifier = (RIdentifier) element;
        // Checks isParameter, while forcesShowPreview checks isParameterDeclaration, so the two
        // conditions are not exact opposites.
        return identifier.isParameter() || identifier.isLocalVariable();
    }

    @Override
    public void findCollisions(final PsiElement element,
                               final String newName,
                               final Map<? extends PsiElement, String> allRenames,
                               final List<UsageInfo> result) {
        // Only instance variables are checked; a new name that still passes isAtName raises no
        // collision.
        if (newName == null || !(element instanceof RInstanceVariable)) return;
        if (RInstanceVariableImpl.isAtName(newName)) return;
        // Iterates a snapshot because collision entries are appended to result inside the loop.
        for (UsageInfo infoToCheck : new ArrayList<UsageInfo>(result)) {
            final PsiElement el = infoToCheck.getElement();
            if (element instanceof RStubBasedPsiElementBase && el instanceof RStubBasedPsiElementBase) {
                // Usages sharing the variable's parent container are not reported; every other
                // usage gets an unresolvable collision.
                if (((RStubBasedPsiElementBase) element).getParentContainer() == ((RStubBasedPsiElementBase) el).getParentContainer()) {
                    continue;
                }
            }
            result.add(new UnresolvableCollisionUsageInfo(el, element) {
                @Override
                public String getDescription() {
                    // The message is built when shown, using the variable's current name converted
                    // to its at form, and falls back to a shorter message when no such form
                    // exists.
                    final String at = RInstanceVariableImpl.convertToAtName(((RInstanceVariable) element).getName());
                    if (at == null) {
                        return RBundle.message("rename.cannot.rename.instance.variable.to.local");
                    }
                    return RBundle.message("rename.cannot.rename.instance.variable.to.local.verbose",
                            at, newName);
                }
            });
        }
    }

    @Override
    public Runnable getPostRenameCallback(final PsiElement element,
                                          String newName, final RefactoringElementListener listener) {
        // The first extension returning a non-null callback wins; it is asked twice and the second
        // result is returned, and null means no extension supplied one.
        for (final RenameProcessor processor : Extensions.getExtensions(EP_NAME)) {
            if (processor.getPostRenameCallback(element, newName, listener) != null) {
                return processor.getPostRenameCallback(element, newName, listener);
            }
        }
        return null;
    }
}
