/*
 * Named argument element whose identifier and type both depend on whether MacRuby support is
 * enabled for it, so the answers follow that setting. The name identifier always comes from the
 * base lookup, which is the first direct identifier child, while getIdentifier may pick another
 * one. The inherited getName follows getIdentifier, so under MacRuby support the name and the name
 * identifier can come from different children.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.motion.RubyMotionUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RNamedArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RNamedArgumentImpl extends RArgumentImpl implements RNamedArgument {
  public RNamedArgumentImpl(ASTNode node) {
    super(node);
  }

  // With MacRuby support the second identifier child is used, otherwise the first
  @Nullable
  @Override
  public RIdentifier getIdentifier() {
    return RubyPsiUtil.getInstance().getChildByFilter(this, RIdentifier.class, RubyMotionUtil.getInstance().hasMacRubySupport(this) ? 1 : 0);
  }

  @NotNull
  @Override
  public ArgumentInfo.Type getType() {
    // Reports SIMPLE under MacRuby support, so the predefined-argument navigator rejects this
    // element in that case.
    return RubyMotionUtil.getInstance().hasMacRubySupport(this) ? ArgumentInfo.Type.SIMPLE : ArgumentInfo.Type.PREDEFINED;
  }

  @Override
  public RPsiElement getNameIdentifier() {
    // Calls the base lookup directly and bypasses this class's override, so the result ignores
    // MacRuby support.
    return super.getIdentifier();
  }

  @Nullable
  @Override
  public RPsiElement getValue() {
    // Returns the second RPsiElement child. This also makes the inherited getValueText return its
    // text instead of throwing.
    return RubyPsiUtil.getInstance().getChildByFilter(this, RPsiElement.class, 1);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRNamedArgument(this);
    } else {
      super.accept(visitor);
    }
  }
}
