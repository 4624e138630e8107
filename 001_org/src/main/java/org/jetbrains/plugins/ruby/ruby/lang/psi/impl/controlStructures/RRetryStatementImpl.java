/*
 * Represents a Ruby `retry` statement in the PSI tree. It dispatches visitors and finds the
 * enclosing construct that the retry belongs to by walking up the tree. Which ancestor types count
 * depends on the element's language level.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RForStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RRetryStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RRescueModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RRetryStatementImpl extends RPsiElementBaseImpl implements RRetryStatement {
    public RRetryStatementImpl(final ASTNode astNode) {
        super(astNode);
    }

    @Override
    public void accept(@NotNull final PsiElementVisitor visitor) {
        // Ruby-aware visitors get the specific callback; any other visitor falls back to the
        // generic base-class handling.
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor) visitor).visitRRetryStatement(this);
        } else {
            super.accept(visitor);
        }
    }

    //
    //RRetryStatement
    //

    @Override
    @Nullable
    public RPsiElement getRetryContext() {
        // The nearest ancestor of any listed type wins. Under RUBY18 the search also accepts `for`
        // loops and code blocks, so `retry` inside a block resolves to that block. Other levels
        // accept only rescue constructs. The result is null when no ancestor matches.
        final RPsiElement context = (getLanguageLevel() == LanguageLevel.RUBY18) ?
            (RPsiElement)PsiTreeUtil.getParentOfType(this, RRescueModStatement.class, RRescueBlock.class, RForStatement.class, RCodeBlock.class) :
            (RPsiElement)PsiTreeUtil.getParentOfType(this, RRescueModStatement.class, RRescueBlock.class);

        // A rescue block is reported through its parent, the statement that owns the rescue
        // clause, rather than the clause itself. A rescue modifier statement is returned as found.
        if (context instanceof RRescueBlock) {
            return (RPsiElement)context.getParent();
        }

        return context;
    }
}
