/*
 * Wraps the parser node of a double-splatted hash argument, such as **opts in foo(**opts), so that
 * Ruby-aware visitors can handle it through a callback of its own.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RHashToArguments;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * PSI element for a hash passed on as keyword arguments: **hash.
 */
public class RHashToArgumentsImpl extends RPsiElementBaseImpl implements RHashToArguments {
  public RHashToArgumentsImpl(final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Ruby visitors get the dedicated callback, while any other visitor falls back to the base
    // class's generic dispatch, so it still reaches this node.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRHashToArguments(this);
    } else {
      super.accept(visitor);
    }
  }
}
