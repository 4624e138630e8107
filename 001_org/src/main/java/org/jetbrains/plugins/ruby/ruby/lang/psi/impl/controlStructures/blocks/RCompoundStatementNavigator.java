package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;

/**
 * Tells whether an element is one of the statements of a compound statement (a statement list).
 */
public class RCompoundStatementNavigator {
  private RCompoundStatementNavigator() {
  }

  public static boolean isStatementNode(@Nullable ASTNode node) {
    if (node == null) return false;
    final ASTNode parent = node.getTreeParent();
    return parent != null && parent.getElementType() == RubyElementTypes.COMPOUND_STATEMENT;
  }

  public static boolean isStatement(@Nullable PsiElement element) {
    return element != null && isStatementNode(element.getNode());
  }
}
