/*
 * Shared behaviour for Ruby field elements whose subclasses supply only a sigil through getPrefix.
 * getName strips that sigil from the element text, or reads the name straight from a stub when one
 * exists. setName validates the new name first and then rewrites the element with the same sigil.
 * getType goes through the TypeInferenceContext cache, and computeType tries three sources in
 * order: type-provider extensions, usage analysis of a declaration, then resolution of this
 * element's reference.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.fields;

import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.NamedStub;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RFieldReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.TypedSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RubyTypeProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RFieldHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RStubBasedPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;
import org.jetbrains.plugins.ruby.ruby.presentation.RFieldPresentationUtil;

public abstract class RFieldBase<T extends NamedStub> extends RStubBasedPsiElementBase<T> implements RField, RExpressionEx {
  protected RFieldBase(final ASTNode node) {
    super(node);
  }

  protected RFieldBase(final T stub, final IStubElementType nodeType) {
    super(stub, nodeType);
  }

  /**
   * A reference is created only when a real context is found; otherwise the result is null, and
   * computeType then passes that null into resolution.
   */
  public PsiReference getReference() {
    final RPsiElement realContext = RubyPsiUtil.getInstance().getRealContext(this);
    return realContext != null ? new RFieldReference(getProject(), this, realContext) : null;
  }

  @NotNull
  public RFieldHolder getHolder() {
    // The first call walks up the parent chain and caches the result in the holder field. The
    // assert means a field is expected to always sit inside some RFieldHolder.
    if (holder == null) {
      holder = PsiTreeUtil.getParentOfType(this, RFieldHolder.class);
      assert holder != null;
    }
    return holder;
  }

  public String getName() {
    // The stub path returns the stored name as is, without touching the syntax tree.
    final T stub = getStub();
    if (stub != null)
      return stub.getName();
    // For example, text "@@count" with prefix "@@" gives "count". Text that lacks the prefix is
    // returned whole.
    String prefix = getPrefix();
    String text = getText();
    return text.startsWith(prefix) ? text.substring(prefix.length()) : text;
  }

  public PsiElement setName(@NonNls @NotNull final String newName) throws IncorrectOperationException {
    // The rename is refused when the name would stay the same, or when TextUtil.isCID rejects the
    // new name. Only then is the element text rewritten, with the prefix passed along.
    if (Comparing.equal(getName(), newName)) {
      throw new IncorrectOperationException(RBundle.message("rename.same.name"));
    }
    if (!TextUtil.isCID(newName)) {
      throw new IncorrectOperationException(RBundle.message("rename.incorrect.name", newName));
    }
    return psiUtil.setElementName(this, newName, getPrefix());
  }

  public Icon getIcon(int flags) {
    return RFieldPresentationUtil.getIconByRField(this);
  }

  public abstract String getPrefix();

  /**
   * Stays null until the first call to getHolder.
   */
  private RFieldHolder holder;
  private final RubyPsiUtil psiUtil = RubyPsiUtil.getInstance();

  @NotNull
  public RType getType() {
    // This may reuse a cached type instead of running computeType again.
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @NotNull
  public RType computeType() {
    // The first provider that returns a non-null type wins. checkCanceled lets a long inference be
    // cancelled between providers.
    for (final RubyTypeProvider typeProvider : Extensions.getExtensions(RubyTypeProvider.EP_NAME)) {
      ProgressManager.checkCanceled();
      final RType variableType = typeProvider.createTypeByRExpression(this);
      if (variableType != null) return variableType;
    }
    // When this element is a declaration, a type inferred from its usages is used, but only if
    // that type is typed.
    if (RubyPsiUtil.getInstance().isDeclaration(this)) {
      final RType usageType = RTypeUtil.getUsageType(UsageAnalyzer.createUsageAccess(this));
      if (usageType != null && usageType.isTyped())
        return usageType;
    }
    // Otherwise the reference is resolved. A TypedSymbol answers in this element's context, while
    // a symbol backed by another field falls back to that field's usage type.
    final Symbol symbol = ResolveUtil.resolveToSymbolWithCaching(getReference());
    if (symbol != null) {
      if (symbol instanceof TypedSymbol) {
        return ((TypedSymbol) symbol).getType(Context.getContext(this));
      }
      PsiElement element = symbol.getPsiElement();
      if (element instanceof RField) {
        RType rType = RTypeUtil.getUsageType(UsageAnalyzer.createUsageAccess((RField) element));
        if (rType != null && rType.isTyped())
          return rType;
      }
    }
    // REmptyType is the fallback, so the result is never null.
    return REmptyType.INSTANCE;
  }

  public ItemPresentation getPresentation() {
    return RFieldPresentationUtil.getPresentation(this);
  }

  /**
   * The whole element, sigil included, serves as the name identifier.
   */
  public PsiElement getNameIdentifier() {
    return this;
  }

}
