/*
 * Name node in superclass position; it inherits all name handling and only redirects Ruby visitors
 * to their superclass callback.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.names;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RSuperClassImpl extends RNameImpl implements RSuperClass {    
    public RSuperClassImpl(ASTNode node) {
        super(node);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        // Ruby visitors get visitRSuperClass instead of visitRName; other visitors reach the
        // inherited dispatch, which routes them to generic handling.
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor) visitor).visitRSuperClass(this);
        } else {
            super.accept(visitor);
        }
    }
}
