/*
 * Static lookups that lead from parts of a block call back to the block call holding them,
 * returning null when the element sits anywhere else.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;

public class RBlockCallNavigator {

  private RBlockCallNavigator() {
  }

  @Nullable
  public static RBlockCall getByCall(@NotNull RPsiElement call) {
    final PsiElement e = call.getParent();
    if (e instanceof RBlockCall) {
      // The identity check makes sure the element is the call part itself and not some other child
      // of the block call, such as its code block.
      if (((RBlockCall) e).getCall() == call) {
        return (RBlockCall) e;
      }
    }
    return null;
  }

  @Nullable
  public static RBlockCall getByBlockVariables(@NotNull RBlockVariables blockVariables) {
    final PsiElement e = blockVariables.getParent();
    // Block variables inside a code block are resolved through that block's own link to its block
    // call; block variables under any other parent give null.
    if (e instanceof RCodeBlock) {
      return ((RCodeBlock) e).getBlockCall();
    }
    return null;
  }

}
