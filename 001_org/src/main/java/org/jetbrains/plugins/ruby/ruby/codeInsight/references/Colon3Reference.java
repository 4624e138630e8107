/*
 * Resolves a name with no qualifier against the root symbol of the containing Ruby file, limited
 * to modules, classes and constants. resolveToSymbol and getVariants each build an RSymbolTypeImpl
 * over that root symbol with CLASS_PRIVATE context and query it through the shared filter.
 * Completion marks the reference value with a user-data flag while lookup items are collected and
 * clears it afterwards. checkName governs which new names a rename accepts.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.ReferenceCompletionUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolFilter;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.TopLevelSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RSymbolTypeImpl;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

public class Colon3Reference extends RQualifiedReference {

  /**
   * Shared by resolution and completion so that both consider the same kinds of symbols.
   */
  private final static SymbolFilter moduleOrClassOrConstantFilter = Types.MODULE_OR_CLASS_OR_CONSTANT.getFilter();

  public Colon3Reference(final RPsiElement wholeReference, final PsiElement refValue) {
    // A null qualifier is passed: lookup always starts at the file's root symbol instead of a
    // receiver.
    super(wholeReference, null, refValue);
  }

  @Override
  @NotNull
  public SymbolResolveResult resolveToSymbol() {
    // Lets a cancelled operation stop before the symbol lookup starts.
    ProgressManager.checkCanceled();

    final RFile rFile = RubyPsiUtil.getInstance().getRFile(myRefValue);
    // An element outside a Ruby file has no root symbol to search, so it gets the empty result
    // rather than null.
    if (rFile == null) return SymbolResolveResult.EMPTY_RESULT;
    final TopLevelSymbol top = SymbolUtil.getRootSymbol(rFile);

    RSymbolTypeImpl type = new RSymbolTypeImpl(top, Context.CLASS_PRIVATE);
    // The lookup key is the raw text of the reference value, searched among members of the root
    // symbol that pass the filter.
    final Symbol result = type.getMemberForName(getRefValue().getText(), moduleOrClassOrConstantFilter, getElement());
    return result != null ? SymbolResolveResult.create(result) : SymbolResolveResult.EMPTY_RESULT;
  }

  @Override
  protected void checkName(@NonNls @NotNull String newName) throws IncorrectOperationException {
    // Renaming to the current name is refused as an error instead of being treated as a no-op.
    if (Comparing.equal(myName, newName)) {
      throw new IncorrectOperationException(RBundle.message("rename.same.name"));
    }
    // A name is valid when it is either a CID or an FID according to TextUtil; anything else falls
    // through to the error below.
    if (TextUtil.isCID(newName)) {
      return;
    }
    if (TextUtil.isFID(newName)) {
      return;
    }
    throw new IncorrectOperationException(RBundle.message("rename.incorrect.name", newName));
  }

  @Override
  @NotNull
  public Object[] getVariants() {
    // The flag tells code that reads REFERENCE_BEING_COMPLETED that this element is under
    // completion. The finally block removes it even when lookup throws or returns early, so it
    // does not stay on the element.
    myRefValue.putUserData(ReferenceCompletionUtil.REFERENCE_BEING_COMPLETED, Boolean.TRUE);
    try {
      RFile rFile = RubyPsiUtil.getInstance().getRFile(myRefValue);
      if (rFile == null) return PsiReference.EMPTY_ARRAY;
      TopLevelSymbol top = SymbolUtil.getRootSymbol(rFile);
      Object[] elements = ArrayUtil.toObjectArray(ReferenceCompletionUtil.getLookupItemsByType(new RSymbolTypeImpl(top, Context.CLASS_PRIVATE), moduleOrClassOrConstantFilter, null, true, getElement()));
      return elements;
    } finally {
      myRefValue.putUserData(ReferenceCompletionUtil.REFERENCE_BEING_COMPLETED, null);
    }
  }
}
