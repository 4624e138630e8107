package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

/**
 * The condition of a conditional statement; wraps the condition's expression.
 */
public class RConditionImpl extends RPsiElementBaseImpl implements RCondition {
  public RConditionImpl(ASTNode node) {
    super(node);
  }
}
