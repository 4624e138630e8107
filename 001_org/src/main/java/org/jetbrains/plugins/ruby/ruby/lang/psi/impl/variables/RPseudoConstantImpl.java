package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RPseudoConstantReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * PSI element for super, self, nil, true, false, __FILE__, __LINE__ and __ENCODING__. Its name is its
 * text; its reference resolves super to the super method and self to the current container.
 */
public class RPseudoConstantImpl extends RPsiElementBaseImpl implements RPseudoConstant, RExpressionEx {
  public RPseudoConstantImpl(final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRPseudoConstant(this);
    } else {
      super.accept(visitor);
    }
  }

  @Override
  public PsiReference getReference() {
    final RPsiElement context = RubyPsiUtil.getInstance().getRealContext(this);
    return context != null ? new RPseudoConstantReference(getProject(), this, context) : null;
  }

  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  /**
   * nil, true and false are of NilClass, TrueClass and FalseClass, __FILE__ is a String, __LINE__ a
   * Fixnum and __ENCODING__ an Encoding; self is an instance of the class it is in within an instance
   * method, else the class or module itself. super has no type here.
   */
  @NotNull
  public RType computeType() {
    final String name = getText();
    if (RubyTokenTypes.kNIL.toString().equals(name)) return RTypeFactory.createTypeClassName("NilClass", this);
    if (RubyTokenTypes.kTRUE.toString().equals(name)) return RTypeFactory.createTypeClassName("TrueClass", this);
    if (RubyTokenTypes.kFALSE.toString().equals(name)) return RTypeFactory.createTypeClassName("FalseClass", this);
    if (RubyTokenTypes.k__FILE__.toString().equals(name)) return RTypeFactory.createTypeClassName("String", this);
    if (RubyTokenTypes.k__LINE__.toString().equals(name)) return RTypeFactory.createTypeClassName("Fixnum", this);
    if (Ruby19TokenTypes.k__ENCODING__.toString().equals(name)) return RTypeFactory.createTypeClassName("Encoding", this);
    if (RubyTokenTypes.kSELF.toString().equals(name)) {
      final RContainer container = getParentContainer();
      final boolean inInstanceMethod = container instanceof RMethod && !(container instanceof RSingletonMethod);
      return RTypeFactory.createTypeBySymbol(SymbolUtil.getSymbolByContainer(SymbolUtil.getContextContainer(this)),
                                             inInstanceMethod ? Context.INSTANCE : Context.CLASS);
    }
    return REmptyType.INSTANCE;
  }
}
