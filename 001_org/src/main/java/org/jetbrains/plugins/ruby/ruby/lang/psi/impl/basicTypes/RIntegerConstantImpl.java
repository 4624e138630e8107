/*
 * PSI element for a Ruby integer literal, typed as "Fixnum" unless a modifier overrides it in the
 * numeric base. Its reference lookup first asks the parameter-definition matcher whether the
 * literal sits in a known parameter position.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefMatcher;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RIntegerConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RIntegerConstantImpl extends RNumericConstantBase implements RIntegerConstant {
  public RIntegerConstantImpl(final ASTNode node) {
    super(node, "Fixnum");
  }

  /**
   * A parameter-definition reference wins when the matcher builds one for this literal; only when
   * it returns null is the inherited reference used.
   */
  public PsiReference getReference() {
    final ParamDefReference paramDefRef = ParamDefMatcher.createParamDefReference(this, null);
    if (paramDefRef != null) {
      return paramDefRef;
    }
    return super.getReference();
  }

  /**
   * A true flag bypasses the parameter-definition lookup and returns the inherited reference
   * directly, while false goes through getReference and so tries the matcher first.
   */
  public PsiReference getReferenceEx(final boolean includeParameterDefinitions) {
    if (includeParameterDefinitions) {
      return super.getReference();
    } else {
      return getReference();
    }
  }

  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRIntegerConstant(this);
    } else {
      super.accept(visitor);
    }
  }
}
