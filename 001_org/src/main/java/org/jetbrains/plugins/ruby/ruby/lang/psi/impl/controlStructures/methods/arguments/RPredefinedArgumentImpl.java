/*
 * Argument element that always reports the PREDEFINED type. Unlike the base class it supplies a
 * value, so getValueText returns text instead of throwing.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;

public class RPredefinedArgumentImpl extends RArgumentImpl {
  public RPredefinedArgumentImpl(ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public ArgumentInfo.Type getType() {
    return ArgumentInfo.Type.PREDEFINED;
  }

  @Nullable
  @Override
  public RPsiElement getValue() {
    // Uses the same child position as the named argument's value.
    return RubyPsiUtil.getInstance().getChildByFilter(this, RPsiElement.class, 1);
  }
}
