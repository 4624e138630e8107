/*
 * Base PSI element for a method argument, extended by the other argument kinds here. Subclasses
 * change how the identifier and value are found and which type is reported. The final getName and
 * getValueText are built on those overridable hooks, so the overrides decide what they return.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RArgumentImpl extends RPsiElementBaseImpl implements RArgument {
  public RArgumentImpl(ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public final String getName() {
    final RIdentifier identifier = getIdentifier();
    // An argument without an identifier gets an empty name rather than null, keeping the not-null
    // contract.
    final String name = identifier != null ? identifier.getName() : "";
    return name;
  }

  @Nullable
  @Override
  public RIdentifier getIdentifier() {
    // Searches only direct children, and the first RIdentifier found wins.
    return PsiTreeUtil.getChildOfType(this, RIdentifier.class);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRArgument(this);
    } else {
      super.accept(visitor);
    }
  }

  @NotNull
  @Override
  public ArgumentInfo.Type getType() {
    return ArgumentInfo.Type.SIMPLE;
  }

  @Nullable
  @Override
  public final String getValueText() {
    // Calls the overridable getValue, so on any class that does not override it this throws
    // instead of returning null.
    final RPsiElement value = getValue();
    return value != null ? value.getText() : null;
  }

  @Nullable
  @Override
  public RPsiElement getValue() {
    throw new UnsupportedOperationException("Must not be called");
  }
}
