/*
 * Gives the Ruby code-insight engine access contexts and scope symbols for code in Shoulda test
 * files, and wraps the MiniTest::Spec and Test::Unit::TestCase symbols with a mixin.
 * getAccessContext and getSymbolScope apply the same gate first: the element needs a covering Ruby
 * element and a containing class, and ShouldaUtil must accept the file and module as a Shoulda
 * test file. After that, an example/setup/teardown block is checked before an example-group block.
 * An example yields instance-private access and the symbol of the enclosing container. A group
 * yields ShouldaContext and a symbol that adds the Shoulda context class to the container.
 */
package org.jetbrains.plugins.ruby.testing.shoulda.codeInsight;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProviderBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbolWithMixins;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtilCore;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.testing.shoulda.ShouldaUtil;

public class ShouldaSymbolProvider extends RubySymbolProviderBase {

    @Nullable
    @Override
    public Context getAccessContext(@NotNull final PsiElement psiElement) {
        // Each gate step returns null on failure, so code outside a class, or in a file
        // ShouldaUtil rejects, gets no Shoulda-specific context.
        final RPsiElement element = RubyPsiUtil.getInstance().getCoveringRPsiElement(psiElement);
        if (element == null) return null;
        final RClass containingClass = RubyPsiUtil.getInstance().getContainingRClass(element);
        if (containingClass == null) return null;
        final VirtualFile file = element.getContainingFile().getVirtualFile();
        final Module module = ModuleUtilCore.findModuleForPsiElement(containingClass);
        if (!ShouldaUtil.isShouldaTestFile(file, module)) return null;

        // Because this check runs first, an element matched by both helpers is treated as example
        // code and gets instance-private access rather than ShouldaContext.
        if (ShouldaUtil.getSimpleCoveringExampleOrSetupTeardownScope(psiElement) != null) {
            return Context.INSTANCE_PRIVATE;
        }
        if (ShouldaUtil.getSimpleCoveringExampleGroupScope(psiElement) != null) {
            return ShouldaContext.getInstance();
        }
        // Code inside a Shoulda test class but outside both kinds of block gets nothing from this
        // provider.
        return null;
    }

    @Nullable
    @Override
    public Symbol getSymbolScope(@NotNull final PsiElement psiElement) {
        final RPsiElement element = RubyPsiUtil.getInstance().getCoveringRPsiElement(psiElement);
        if (element == null) return null;
        final RClass containingClass = RubyPsiUtil.getInstance().getContainingRClass(element);
        if (containingClass == null) return null;
        final VirtualFile file = element.getContainingFile().getVirtualFile();
        final Module module = ModuleUtilCore.findModuleForPsiElement(containingClass);
        if (!ShouldaUtil.isShouldaTestFile(file, module)) return null;

        final RPossibleCall exampleOrSetupTeardownScope = ShouldaUtil.getSimpleCoveringExampleOrSetupTeardownScope(psiElement);
        if (exampleOrSetupTeardownScope != null) {
            // The scope is resolved from the element's context container rather than from the
            // example call itself, so it may be null when that container has no symbol.
            final RContainer scopeClass = SymbolUtil.getContextContainer(element);
            return SymbolUtil.getSymbolByContainer(scopeClass);
        }

        final RBlockCall exampleGroupScope = ShouldaUtil.getSimpleCoveringExampleGroupScope(psiElement);
        if (exampleGroupScope != null) {
            // The class name comes from ShouldaUtil for this module and is searched project-wide
            // as a CLASS symbol.
            final Symbol shouldaContextSymbol = SymbolUtil.findSymbol(element.getProject(), Type.CLASS, ShouldaUtil.getShouldContextClass(module), null);
            final RContainer scopeContainer = SymbolUtil.getContextContainer(element);
            final Symbol symbolByContainer = SymbolUtil.getSymbolByContainer(scopeContainer);
            // Three outcomes: no context class found gives null; a container without its own
            // symbol gives the context class itself; otherwise a new symbol for the container,
            // with no superclass and the context class as the sole entry of the second list.
            return shouldaContextSymbol == null ? null : symbolByContainer == null ? shouldaContextSymbol :
                    new ClassModuleSymbolWithMixins(scopeContainer, null, Collections.<Symbol>emptyList(),
                            Collections.singletonList(shouldaContextSymbol), Collections.<Symbol>emptyList());
        }
        return null;
    }

    @Nullable
    @Override
    public Symbol createSymbolByContainer(@NotNull final RContainer container, @NotNull final List<String> fqnPath,
                                          @Nullable final Symbol superclass) {
        // Only class and module containers can be wrapped; any other container returns null at
        // once.
        if (!(container instanceof RClass) && !(container instanceof RModule)) return null;

        // The path is joined into a qualified name, and only paths yielding exactly
        // "MiniTest::Spec" or "Test::Unit::TestCase" go on.
        final String qualifiedName = RNameUtilCore.getFullQualifiedNameByPath(fqnPath);
        if ("MiniTest::Spec".equals(qualifiedName) || "Test::Unit::TestCase".equals(qualifiedName)) {
            // If the ShouldaContextLoadable module cannot be found, no symbol is created.
            // Otherwise it is passed as the sole entry of the first list, with the given
            // superclass kept.
            final Symbol shouldaContext = SymbolUtil.findSymbol(container.getProject(), Type.MODULE, "ShouldaContextLoadable", null);
            return shouldaContext == null ? null :
                    new ClassModuleSymbolWithMixins(container, superclass, Collections.singletonList(shouldaContext),
                            Collections.<Symbol>emptyList(), Collections.<Symbol>emptyList());
        }
        // Every other qualified name gets null from this provider.
        return null;
    }
}
