/*
 * Immutable pairing of a PSI scope element with an RType, usable as a map or set key. Two
 * instances are equal only when they hold the very same scope object and equal types, and hashCode
 * follows the same rule.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.dataFlow.types;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class RScopeType {

    private final RPsiElement scope;
    private final RType type;


    public RScopeType(@NotNull RPsiElement scope, @NotNull RType type) {
        this.scope = scope;
        this.type = type;
    }

    @NotNull
    public RPsiElement getScope() {
        return scope;
    }

    @NotNull
    public RType getType() {
        return type;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RScopeType)) return false;

        RScopeType that = (RScopeType) o;

        // The scope is compared by reference, not equals, so structurally equal but distinct PSI
        // elements give different keys.
        if (scope != that.scope) return false;
        if (!type.equals(that.type)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The identity hash matches the reference comparison in equals, keeping equal instances in
        // the same hash bucket.
        int result = System.identityHashCode(scope);
        result = 31 * result + type.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "RScopeType{" +
                "myScope=" + scope +
                ", myType=" + type +
                '}';
    }
}
