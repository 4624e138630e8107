/*
 * PSI element for a Ruby class variable such as @@count, built either from a parsed syntax node or
 * from a stub read from the index. Name handling, renaming, type inference and presentation come
 * from RFieldBase; this class only fixes the "@@" sigil, reports the CLASS_VARIABLE field kind and
 * routes visitors.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.fields;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.variables.RClassVariableStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.FieldType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RClassVariableImpl extends RFieldBase<RClassVariableStub> implements RClassVariable, StubBasedPsiElement<RClassVariableStub> {
  public RClassVariableImpl(ASTNode node) {
    super(node);
  }

  /**
   * Pairs the stub with the CLASS_VARIABLE stub element type so that stub-backed instances can
   * answer getName without parsing the file.
   */
  public RClassVariableImpl(final RClassVariableStub stub) {
    super(stub, RubyStubElementTypes.CLASS_VARIABLE);
  }

  /**
   * Ruby-aware visitors get the specific visitRClassVariable callback; any other visitor falls
   * back to the generic dispatch in the base class.
   */
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRClassVariable(this);
    } else {
      super.accept(visitor);
    }
  }

  public FieldType getFieldType() {
    return FieldType.CLASS_VARIABLE;
  }

  /**
   * RFieldBase strips this sigil in getName and passes it back in setName.
   */
  public String getPrefix() {
    return "@@";
  }
}
