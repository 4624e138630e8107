/*
 * Gives every conditional statement built on it one way to reach its condition, by looking it up
 * among the node's direct children.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

/**
 * Base of the statements with a condition: the condition is their first CONDITION child.
 */
public abstract class RConditionalStatementImpl extends RPsiElementBaseImpl implements RConditionalStatement {
  public RConditionalStatementImpl(ASTNode node) {
    super(node);
  }

  @Nullable
  public RCondition getCondition() {
    // Only direct children are searched, and the first match wins. A statement with no condition
    // child gives null.
    return PsiTreeUtil.getChildOfType(this, RCondition.class);
  }
}
