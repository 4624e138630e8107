/*
 * Argument element that differs from the base argument only in reporting the ARRAY type. Name
 * lookup and visiting are inherited unchanged.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArrayArgument;

public class RArrayArgumentImpl extends RArgumentImpl implements RArrayArgument {
  public RArrayArgumentImpl(ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public ArgumentInfo.Type getType() {
    return ArgumentInfo.Type.ARRAY;
  }
}
