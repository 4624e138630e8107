package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.fields;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.variables.RInstanceVariableStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.FieldType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RInstanceVariableImpl extends RFieldBase<RInstanceVariableStub> implements RInstanceVariable, StubBasedPsiElement<RInstanceVariableStub> {
  @NonNls private static final String PREFIX = "@";

  public RInstanceVariableImpl(ASTNode node) {
    super(node);
  }

  public RInstanceVariableImpl(final RInstanceVariableStub stub) {
    super(stub, RubyStubElementTypes.INSTANCE_VARIABLE);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRInstanceVariable(this);
    } else {
      super.accept(visitor);
    }
  }

  public FieldType getFieldType() {
    return FieldType.INSTANCE_VARIABLE;
  }

  public String getPrefix() {
    // getName strips this prefix and setName puts it back, so a rename keeps the "@" sigil.
    return PREFIX;
  }

  /**
   * @return whether the name is an instance variable's name written with its sigil: @name (not @@name)
   */
  public static boolean isAtName(@Nullable final String name) {
    return name != null && name.startsWith(PREFIX) && TextUtil.isCID(name.substring(PREFIX.length()));
  }

  /**
   * @return the name with the sigil in front (foo gives @foo), or null where the name can't be an
   *         instance variable's
   */
  @Nullable
  public static String convertToAtName(@Nullable final String name) {
    return TextUtil.isCID(name) ? PREFIX + name : null;
  }

  /**
   * @return the name without its sigil where it has one (@foo gives foo), else the name as it is
   */
  public static String normalizeNameIfNeed(@NotNull final String name) {
    return isAtName(name) ? name.substring(PREFIX.length()) : name;
  }
}
