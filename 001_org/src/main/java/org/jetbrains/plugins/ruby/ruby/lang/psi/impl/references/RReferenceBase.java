/*
 * Models a Ruby reference expression such as A.B, splitting it into a receiver, a delimiter token
 * and a value by walking the element's children around the delimiter that subclasses supply.
 * getValue and getReceiver feed everything else: the name, the qualified reference, the call
 * checks and type inference. computeType tries registered type providers, then an explicit type
 * from the call name, then special handling of new and self.class, then the resolved symbol. It
 * falls back to the empty type when nothing applies, and getType serves the result through the
 * inference context's cache.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.NewQualifiedReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RQualifiedReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RubyTypeProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceHelper;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * Common base for reference-like elements.
 * For example, MEH.MEH.NEH
 */
public abstract class RReferenceBase extends RPsiElementBaseImpl
  implements RReference, RExpressionEx {

  public RReferenceBase(final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Ruby visitors get the reference-specific callback; any other visitor falls back to the
    // generic element handling.
    if (visitor instanceof RubyElementVisitor)
      ((RubyElementVisitor) visitor).visitRReference(this);
    else
      super.accept(visitor);
  }

  @Override
  @Nullable
  public RPsiElement getValue() {
    // The value is the first RPsiElement after the delimiter, so non-RPsiElement siblings in
    // between are skipped; with no delimiter there is no value at all.
    final PsiElement delimiter = getDelimiter();
    if (delimiter != null) {
      PsiElement cur = delimiter.getNextSibling();
      while (cur != null) {
        if (cur instanceof RPsiElement) return (RPsiElement) cur;
        cur = cur.getNextSibling();
      }
    }
    return null;
  }

  @Override
  @Nullable
  public RPsiElement getReceiver() {
    PsiElement elem = getFirstChild();
    final PsiElement delimiter = getDelimiter();

    // Without a delimiter there is no receiver/value split. The scan below stops at the delimiter,
    // so an element after it, the value, is never returned as the receiver.
    if (delimiter == null) return null;
    while (elem != null) {
      if (elem instanceof RPsiElement) return (RPsiElement) elem;
      if (elem == delimiter) return null;
      elem = elem.getNextSibling();
    }
    return null;
  }

  /**
   * Subclasses return the token separating receiver from value; returning null makes both
   * getReceiver and getValue yield null.
   */
  public abstract PsiElement getDelimiter();

  /**
   * @return Copy reference name without dots
   */
  @Override
  @NotNull
  public String getName() {
    final RPsiElement value = getValue();
    // A missing value gives an empty name rather than null, keeping the @NotNull contract.
    final String result = (value != null) ? value.getText() : "";
    assert result != null;
    return result;
  }

  @Override
  @Nullable
  public PsiReference getReference() {
    final RPsiElement receiver = getReceiver();
    final RPsiElement value = getValue();
    // A qualified reference needs both sides; a bare or incomplete expression has no reference.
    if (receiver == null || value == null) return null;
    // To prevent ordinary class and module definitions references being considered as qualified
    if (RubyPsiUtil.getInstance().isClassModuleOrMethodName(value)) return null;
    // For Foo.new a NewQualifiedReference is built; for any other value, such as Foo.bar, an
    // RQualifiedReference.
    return isConstructorLike() ?
      new NewQualifiedReference(this, receiver, value) : new RQualifiedReference(this, receiver, value);
  }

  /**
   * @return true, when the reference has syntax like Class.new
   */
  public boolean isConstructorLike() {
    final RPsiElement value = getValue();
    if (value != null) {
      return "new".equals(value.getText());
    }
    return false;
  }

  /**
   * @return true, when the reference has syntax like Class.class
   */
  public boolean isClassCall() {
    final RPsiElement value = getValue();
    if (value != null) {
      return "class".equals(value.getText());
    }
    return false;
  }


  @Override
  @NotNull
  public RType getType() {
    final RType result = TypeInferenceContext.getCachedOrComputeType(this);
    assert result != null;
    return result;
  }

  @Override
  @NotNull
  public RType computeType() {
    final RPsiElement value = getValue();
    if (value == null) return REmptyType.INSTANCE;

    // The first provider returning a non-null type wins, ahead of all built-in inference below.
    for (RubyTypeProvider provider : Extensions.getExtensions(RubyTypeProvider.EP_NAME)) {
      final RType result = provider.createTypeByRExpression(this);
      if (result != null) return result;
    }

    final RType explicitType = RTypeUtil.extractExplicitTypeFromCallName(getProject(), getName());
    if (explicitType != null) return explicitType;

    // Null means neither special case applied. Any non-null result ends inference here, including
    // an empty type for an unresolvable Foo.new.
    RType inferredType = inferSpecialCallType();
    if (inferredType != null) return inferredType;

    Symbol symbol = ResolveUtil.resolveToSymbolWithCaching(getReference());
    if (symbol == null) return REmptyType.INSTANCE;

    // The value's parent is passed as the place where the symbol is being used.
    inferredType = RTypeUtil.getTypeFromTypedSymbol(value.getParent(), symbol);

    if (inferredType != null) return inferredType;

    Type type = symbol.getType();

    // Method-like symbols are typed by inferring the call's result with no argument types. Any
    // other symbol is typed by itself: a class or module symbol in CLASS context, for example a
    // constant naming a module, and anything else in INSTANCE context.
    if (Types.METHODS.contains(type) || Types.METHODS_LIKE.contains(type)) {
      return TypeInferenceHelper.inferCallType(this, Collections.<RType>emptyList());
    } else {
      final Context context = SymbolUtil.isClassOrModuleSymbol(symbol.getType()) ? Context.CLASS : Context.INSTANCE;
      return RTypeFactory.createTypeBySymbol(symbol, context);
    }
  }

  @Nullable
  private RType inferSpecialCallType() {
    if (isConstructorLike()) {
      RPsiElement qualifier = getReceiver();
      // Inside the new branch, every failure returns the empty type instead of null, so
      // computeType never goes on to resolve the call itself.
      if (qualifier == null) return REmptyType.INSTANCE;

      Symbol qualifierSymbol = ResolveUtil.resolveToSymbolWithCaching(qualifier.getReference());
      if (qualifierSymbol == null) return REmptyType.INSTANCE;

      Type type = qualifierSymbol.getType();
      // A receiver resolving to a class, module or constant gives Foo.new the type built from that
      // symbol, with this element as context.
      if (SymbolUtil.isClassOrModuleSymbol(type) || type == Type.CONSTANT) {
        return RTypeFactory.createTypeBySymbol(qualifierSymbol, this);
      }

      return REmptyType.INSTANCE;
    }

    if (isClassCall()) {
      RPsiElement receiver = getReceiver();
      // Only self.class is handled; any other receiver returns null so computeType continues
      // normally.
      if (receiver == null || !RubyTokenTypes.kSELF.toString().equals(receiver.getText())) {
        return null;
      }

      Context context = Context.getContext(this);
      // The rule applies only in INSTANCE_PRIVATE context. There, self.class is typed as the
      // nearest enclosing class or module in CLASS_PRIVATE context.
      if (context != Context.INSTANCE_PRIVATE) return null;

      RContainer parent = (RContainer)PsiTreeUtil.getParentOfType(this, RClass.class, RModule.class);
      return RTypeFactory.createTypeBySymbol(SymbolUtil.getSymbolByContainer(parent), Context.CLASS_PRIVATE);
    }

    return null;
  }


  public boolean isCall() {
    // The value alone decides: the reference counts as a call when its value is an RPossibleCall.
    return getValue() instanceof RPossibleCall;
  }

  @Nullable
  public PsiElement getPossiblePsiCommand() {
    RPsiElement value = getValue();
    // Values that are not possible calls yield null; otherwise the value supplies the command
    // element.
    if (value == null || !(value instanceof RPossibleCall)) {
      return null;
    }
    return ((RPossibleCall) value).getPossiblePsiCommand();
  }

  @Nullable
  public String getPossibleCommand() {
    RPsiElement value = getValue();
    // Same rule as getPossiblePsiCommand, but returning the command as text.
    if (value == null || !(value instanceof RPossibleCall)) {
      return null;
    }
    return ((RPossibleCall) value).getPossibleCommand();
  }
}
