/*
 * Finds the predefined argument that declares a given element, with one form for PSI elements and
 * one for AST nodes. Each accepts an element only when it is the declaring child of its direct
 * parent and that parent is a predefined argument. Otherwise it returns null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;

public class RPredefinedArgumentNavigator {
  @Nullable
  public static RArgument getByDeclaredElement(@NotNull PsiElement element) {
    final PsiElement parent = element.getParent();
    if (parent instanceof RArgument) {
      final RArgument argument = (RArgument)parent;
      // Checked by reported type, so a named argument also matches unless MacRuby support makes it
      // report SIMPLE.
      if (argument.getType() != ArgumentInfo.Type.PREDEFINED) return null;
      if (argument.getIdentifier() != element) return null;
      return argument;
    }
    return null;
  }

  @Nullable
  public static ASTNode getByDeclaredElement(@NotNull ASTNode node) {
    final ASTNode parent = node.getTreeParent();
    // Checks the parser node kind rather than the reported type.
    if (parent == null || parent.getElementType() != RubyElementTypes.PREDEFINED_ARGUMENT) return null;
    // Only the first tCID child counts as declared.
    if (parent.findChildByType(TokenBNF.tCID) != node) return null;
    return parent;
  }
}
