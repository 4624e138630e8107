/*
 * Wraps another Symbol and answers each method it implements by forwarding the call unchanged to
 * that wrapped symbol, so a subclass can override only the queries it wants to change and inherit
 * the rest. The wrapped symbol is fixed at construction and reachable from subclasses through a
 * protected getter; the wrapper keeps no other state of its own.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Children;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;

public class DelegatingSymbol implements Symbol {
    /**
     * Target of all forwarding: set once in the constructor and never reassigned, so unless a
     * subclass overrides a method, every answer here is exactly the wrapped symbol's answer.
     */
    private final Symbol originSymbol;

    public DelegatingSymbol(@NotNull Symbol originSymbol) {
        this.originSymbol = originSymbol;
    }

    /**
     * Lets a subclass that overrides a method still reach the wrapped symbol's own answer.
     */
    protected Symbol getOriginSymbol() {
        return originSymbol;
    }

    @Override
    public String getName() {
        return originSymbol.getName();
    }

    @NotNull
    @Override
    public Type getType() {
        return originSymbol.getType();
    }

    @Override
    public Symbol getParentSymbol() {
        // Parent and root are the wrapped symbol's, so walking upward from this wrapper leaves it
        // at once and continues in the wrapped symbol's hierarchy.
        return originSymbol.getParentSymbol();
    }

    @Override
    public Symbol getRootSymbol() {
        return originSymbol.getRootSymbol();
    }

    @Override
    public Icon getExplicitIcon() {
        return originSymbol.getExplicitIcon();
    }

    @Override
    public PsiElement getPsiElement() {
        return originSymbol.getPsiElement();
    }

    @Override
    public @NotNull Collection<PsiElement> getAllDeclarations(@Nullable PsiElement context) {
        return originSymbol.getAllDeclarations(context);
    }

    @NotNull
    @Override
    public Children getChildren() {
        return originSymbol.getChildren();
    }

    @Override
    public @NotNull List<Symbol> getChildren(Type type, @Nullable PsiElement context) {
        return originSymbol.getChildren(type, context);
    }

    @NotNull
    @Override
    public List<Symbol> getChildren(TypeSet types, PsiElement context) {
        return originSymbol.getChildren(types, context);
    }

    @Override
    public Module getModule() {
        return originSymbol.getModule();
    }

    @NotNull
    @Override
    public Project getProject() {
        return originSymbol.getProject();
    }
}
