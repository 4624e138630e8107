/*
 * Final argument element that reports the HASH type and otherwise keeps the base behaviour. It
 * implements no argument interface of its own.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;

public final class RHashArgumentImpl extends RArgumentImpl {
  public RHashArgumentImpl(ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public ArgumentInfo.Type getType() {
    return ArgumentInfo.Type.HASH;
  }
}
