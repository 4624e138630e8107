/*
 * Maps a Ruby element back to the argument that declares it. The element counts only when its
 * direct parent is an argument whose identifier is that very element.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;

public class RArgumentNavigator {
  private RArgumentNavigator() {

  }

  @Nullable
  public static RArgument getByRPsiElement(@NotNull RPsiElement rPsiElement) {
    final PsiElement parent = rPsiElement.getParent();
    if (parent instanceof RArgument) {
      final RArgument rArgument = (RArgument)parent;
      // Reference comparison, so any other child of the argument gives null.
      if (rArgument.getIdentifier() == rPsiElement) {
        return rArgument;
      }
    }
    return null;
  }
}
