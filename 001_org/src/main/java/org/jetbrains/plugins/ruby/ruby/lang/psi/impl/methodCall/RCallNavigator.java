package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * Finds the call an element is the command or an argument of.
 */
public class RCallNavigator {
  private RCallNavigator() {
  }

  /**
   * @return the call whose command (foo in foo 1, a.foo in a.foo(1)) the element is
   */
  @Nullable
  public static RCall getByCommand(@NotNull final PsiElement element) {
    final PsiElement parent = element.getParent();
    if (parent instanceof RCall && ((RCall)parent).getPsiCommand() == element) {
      return (RCall)parent;
    }
    return null;
  }

  /**
   * @return the call the element is one of the arguments of
   */
  @Nullable
  public static RCall getByRArgument(@NotNull final PsiElement element) {
    final PsiElement list = element.getParent();
    if (list == null) return null;
    final PsiElement parent = list.getParent();
    if (parent instanceof RCall && ((RCall)parent).getCallArguments() == list) {
      return (RCall)parent;
    }
    return null;
  }
}
