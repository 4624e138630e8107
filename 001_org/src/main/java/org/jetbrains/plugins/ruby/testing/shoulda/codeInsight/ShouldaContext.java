/*
 * A single shared access context for Shoulda example groups. For symbols whose parent symbol is
 * named "Context", it accepts only instance-context symbol types. For those symbols it also
 * answers superclass, extend, include and implicit-superclass lookups with fixed instance-private
 * or instance-protected contexts. Every other symbol falls through to the base context, which is
 * built with private visibility and class access.
 */
package org.jetbrains.plugins.ruby.testing.shoulda.codeInsight;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Access;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;

public class ShouldaContext extends Context {

    /**
     * Compared with equals against the parent symbol's own name, so only an exact, case-sensitive
     * match puts a symbol in scope.
     */
    private final static String contextClassName = "Context";
    private static ShouldaContext instance;

    /**
     * Built lazily on the first call; every later call returns that same object, and the private
     * constructor leaves this as the only way to get one.
     */
    public static ShouldaContext getInstance() {
        if (instance == null) {
            instance = new ShouldaContext();
        }
        return instance;
    }

    /*
     * Access from code appeared from extended context
     */
    private final Context extendPrivateContext = INSTANCE_PRIVATE;

    /*
     * Access from code appeared from superclass context
     */
    private final Context superclassProtectedContext = INSTANCE_PROTECTED;

    /*
     * Access from code appeared from included context
     */
    private final Context includePrivateContext = INSTANCE_PRIVATE;

    /*
     * Implicit access from superclass context methods
     */
    private final Context implicitProtectedContext = INSTANCE_PROTECTED;

    private ShouldaContext() {
        super(Visibility.PRIVATE, Access.CLASS);
    }

    @Override
    public boolean accept(@NotNull final Symbol symbol) {
        // Inside the scope the base rule is not consulted at all: a symbol passes exactly when its
        // type is among the instance context types.
        if (isInContextScope(symbol)) {
            return Types.INSTANCE_CONTEXT_TYPES.contains(symbol.getType());
        }
        return super.accept(symbol);
    }

    @Override
    public Context superclassContext(@NotNull final Symbol symbol) {
        // The four lookup overrides share one pattern: in scope they return the fixed context held
        // in the matching field, otherwise the base result, so changing scope rules means changing
        // isInContextScope only.
        if (isInContextScope(symbol)) {
            return superclassProtectedContext;
        }
        return super.superclassContext(symbol);
    }

    @Override
    public Context extendContext(@NotNull final Symbol symbol) {
        if (isInContextScope(symbol)) {
            return extendPrivateContext;
        }
        return super.extendContext(symbol);
    }

    @Override
    public Context includeContext(@NotNull final Symbol symbol, @Nullable final Symbol scopeSymbol) {
        if (isInContextScope(symbol)) {
            return includePrivateContext;
        }
        return super.includeContext(symbol, scopeSymbol);
    }

    @Override
    public Context implicitSuperclass(@NotNull final Symbol symbol) {
        if (isInContextScope(symbol)) {
            return implicitProtectedContext;
        }
        return super.implicitSuperclass(symbol);
    }

    /**
     * A symbol with no parent is never in scope; a parent named "Context" matches, while one named
     * "MyContext" does not.
     */
    private static boolean isInContextScope(final Symbol symbol) {
        final Symbol parentSymbol = symbol.getParentSymbol();
        return parentSymbol != null && contextClassName.equals(parentSymbol.getName());
    }
}
