/*
 * Looks upward from a constant and returns its direct parent only when that parent is an
 * RColonReference, otherwise null. Ancestors above the parent are never checked.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

public class RModuleReferenceNavigator {


    @Nullable
    public static RColonReference getByRConstant(@NotNull RConstant cons) {
        PsiElement parent = cons.getParent();
        return parent instanceof RColonReference ? (RColonReference)parent : null;
    }

}
