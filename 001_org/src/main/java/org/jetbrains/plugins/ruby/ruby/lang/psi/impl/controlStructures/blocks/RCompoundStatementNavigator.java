package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;

/**
 * Tells whether an element is a statement of its own: a child of a list of statements.
 */
public class RCompoundStatementNavigator {
  private RCompoundStatementNavigator() {
  }

  public static boolean isStatement(@NotNull final PsiElement element) {
    return element.getParent() instanceof RCompoundStatement;
  }

  public static boolean isStatementNode(@NotNull final ASTNode node) {
    final ASTNode parent = node.getTreeParent();
    return parent != null && parent.getElementType() == RubyElementTypes.COMPOUND_STATEMENT;
  }
}
