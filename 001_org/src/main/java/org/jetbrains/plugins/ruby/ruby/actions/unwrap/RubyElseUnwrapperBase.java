/*
 * Base for unwrappers that act on an else branch: it accepts only else blocks, works out which
 * element holds the branch to unwrap, and hands that element and the original element's parent to
 * the subclass's unwrapElseBranch. setElseBranch is a shared helper that subclasses can call to
 * trim the line break before a closing end keyword.
 */
package org.jetbrains.plugins.ruby.ruby.actions.unwrap;

import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;

public abstract class RubyElseUnwrapperBase extends RubyUnwrapper {

	public RubyElseUnwrapperBase(final String desc) {
		super(desc);
	}

	public boolean isApplicableTo(final PsiElement e) {
		return e instanceof RElseBlock;
	}

	protected void doUnwrap(final PsiElement element, final Context context) throws IncorrectOperationException {
		final RPsiElement elseBlock;
		// A non-if element, or an if with no else block, is itself cast and used as the else
		// block; otherwise the if statement's own else block is taken. In both cases the parent
		// passed on is the original element's parent.
		if (!(element instanceof RIfStatement) || ((RIfStatement) element).getElseBlock() == null) {
			elseBlock = (RPsiElement) element;
		} else {
			elseBlock = ((RIfStatement) element).getElseBlock();
		}
		unwrapElseBranch(elseBlock, element.getParent(), context);
	}

	protected abstract void unwrapElseBranch(final RPsiElement elseBlock, final PsiElement parent, final Context context) throws IncorrectOperationException;

	protected static void setElseBranch(final PsiElement elseBlock, final Context context) {
		// The newline is deleted only when the last child is exactly the end keyword and the
		// sibling just before it is exactly "\n"; any other layout is left unchanged.
		if (!elseBlock.getLastChild().getText().equals(RubyTokenTypes.kEND.toString())) return;
		if (!elseBlock.getLastChild().getPrevSibling().getText().equals("\n")) return;
		context.delete(elseBlock.getLastChild().getPrevSibling());
	}

}
