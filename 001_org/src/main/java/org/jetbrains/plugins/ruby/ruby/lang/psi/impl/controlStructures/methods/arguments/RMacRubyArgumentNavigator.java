/*
 * Maps a name identifier back to its named argument, but only on macOS and only where MacRuby
 * support is enabled for the element. In every other case it returns null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments;

import com.intellij.openapi.util.SystemInfoRt;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.motion.RubyMotionUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RNamedArgument;

public class RMacRubyArgumentNavigator {
  private RMacRubyArgumentNavigator() {

  }

  @Nullable
  public static RArgument getByRPsiElement(@NotNull RPsiElement rPsiElement) {
    // The cheap platform test comes first, so the support lookup runs only on macOS.
    if (!SystemInfoRt.isMac) return null;
    if (!RubyMotionUtil.getInstance().hasMacRubySupport(rPsiElement)) return null;

    final PsiElement parent = rPsiElement.getParent();
    if (parent instanceof RNamedArgument) {
      final RNamedArgument rArgument = (RNamedArgument)parent;
      // Compares against the name identifier, not getIdentifier, because under MacRuby support
      // getIdentifier gives the second identifier child.
      if (rArgument.getNameIdentifier() == rPsiElement) {
        return (RArgument)rArgument;
      }
    }
    return null;
  }
}
