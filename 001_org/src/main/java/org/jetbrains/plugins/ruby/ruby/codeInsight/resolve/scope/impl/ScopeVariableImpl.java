/*
 * Holds one variable found in a scope: its name, the enclosing scope element, the elements that
 * declare it, and a kind. The kind comes from the method-parameter flag, or else from the name's
 * prefix. The second constructor wraps a single declaration and delegates to the first. Equality
 * and hashing use the name, scope, kind and declarations together.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.impl;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeVariable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class ScopeVariableImpl implements ScopeVariable {
    private final String name;
    private final RPsiElement scope;

    private final Collection<RPsiElement> declarations;
    private Type type;

    public ScopeVariableImpl(@NotNull final String name,
                             boolean isMethodParam,
                             final RPsiElement scope,
                             final Collection<RPsiElement> declarations) {
        this.name = name;
        // Names starting with "@" are fields; among them "@@" marks a class field.
        final boolean insVarOrClVar = this.name.startsWith("@");
        // The parameter flag wins over the prefix, so a parameter is always METHOD_PARAMETER.
        if (isMethodParam) {
            type = Type.METHOD_PARAMETER;
        } else {
            // Worked cases: "count" gives LOCAL_VARIABLE, "@count" gives INSTANCE_FIELD and
            // "@@count" gives CLASS_FIELD.
            type = !insVarOrClVar
                          ? Type.LOCAL_VARIABLE
                          : this.name.startsWith("@@")
                            ? Type.CLASS_FIELD
                            : Type.INSTANCE_FIELD;
        }

        this.scope = scope;
        this.declarations = declarations;
    }

    public ScopeVariableImpl(@NotNull final String name,
                             boolean isMethodParam,
                             final RPsiElement scope,
                             final RPsiElement declaration) {
        // Collections.singleton gives an immutable one-element set.
        this(name, isMethodParam, scope, Collections.singleton(declaration));
    }

    @Override
    @NotNull
    public String getName() {
        return name;
    }

    @Override
    @NotNull
    public Collection<RPsiElement> getDeclarations() {
        // Returns the stored collection itself, not a copy.
        return declarations;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public RPsiElement getScope() {
        return scope;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ScopeVariableImpl)) return false;

        ScopeVariableImpl variable = (ScopeVariableImpl) o;

        if (name != null ? !name.equals(variable.name) : variable.name != null) return false;
        if (scope != null ? !scope.equals(variable.scope) : variable.scope != null) return false;
        if (type != null ? !type.equals(variable.type) : variable.type != null) return false;
        // Declarations are compared with the collections' own equals, so whether two variables
        // match also depends on the kind of collection each holds.
        return !(declarations != null ? !declarations.equals(variable.declarations) : variable.declarations != null);
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields that equals compares, keeping equal objects' hashes equal.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (scope != null ? scope.hashCode() : 0);
        result = 31 * result + (declarations != null ? declarations.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Only the name is shown, so different variables that share a name print alike.
        return "Scope Variable: " + name;
    }
}
