package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockVariables;

/**
 * Finds the block variables (|a, (b, c)|, rescue E => e) that declare an element.
 */
public class RBlockVariableNavigator {
  private RBlockVariableNavigator() {
  }

  /**
   * @return the block variables the element is declared by, directly or inside parentheses; null for
   *         any other element (a default value among them too)
   */
  @Nullable
  public static RBlockVariables getByRPsiElement(@NotNull final RPsiElement element) {
    PsiElement current = element;
    PsiElement parent = current.getParent();
    while (parent != null && !(parent instanceof RBlockVariables)) {
      if (parent instanceof RArgument) {
        if (((RArgument)parent).getIdentifier() != current) return null;
      } else if (parent.getNode() == null || parent.getNode().getElementType() != RubyElementTypes.MLHS) {
        return null;
      }
      current = parent;
      parent = current.getParent();
    }
    return (RBlockVariables)parent;
  }
}
