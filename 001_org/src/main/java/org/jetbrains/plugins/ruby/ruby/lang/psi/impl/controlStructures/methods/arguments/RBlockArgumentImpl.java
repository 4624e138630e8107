/*
 * Argument element that differs from the base argument only in reporting the BLOCK type. Name
 * lookup and visiting are inherited unchanged.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RBlockArgument;

public class RBlockArgumentImpl extends RArgumentImpl implements RBlockArgument {
  public RBlockArgumentImpl(ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public ArgumentInfo.Type getType() {
    return ArgumentInfo.Type.BLOCK;
  }
}
