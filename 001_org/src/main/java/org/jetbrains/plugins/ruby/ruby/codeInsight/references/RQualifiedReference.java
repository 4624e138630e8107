package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.ReferenceCompletionUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolFilter;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;

/**
 * A member of a receiver: receiver.name, Receiver::Name, or an operator (a == b names == of a).
 * It resolves among the members of the receiver's type.
 */
public class RQualifiedReference extends RQualifiedReferenceBase {
  /**
   * Keeps what may follow a dot: methods and their like (attributes, aliases).
   */
  public static final SymbolFilter NAME_FILTER = Types.METHODS_LIKE.getFilter();

  private static final SymbolFilter COLON_FILTER = Types.MODULE_OR_CLASS_OR_CONSTANT.union(Types.METHODS_LIKE).getFilter();

  private static final SymbolFilter NAMED_FILTER = new SymbolFilter() {
    public boolean accept(@NotNull final Symbol symbol) {
      return symbol.getName() != null && !Types.FIELDS.contains(symbol.getType());
    }
  };

  private static final SymbolFilter NAMED_CALL_FILTER = new SymbolFilter() {
    public boolean accept(@NotNull final Symbol symbol) {
      return NAMED_FILTER.accept(symbol) && !Types.MODULE_OR_CLASS_OR_CONSTANT.contains(symbol.getType());
    }
  };

  protected final RPsiElement myElement;
  protected final RPsiElement myRefObject;
  protected final PsiElement myRefValue;

  /**
   * @param element   the whole reference
   * @param refObject the receiver, null for none (::Name)
   * @param refValue  the part naming the member
   */
  public RQualifiedReference(@NotNull final RPsiElement element, @Nullable final RPsiElement refObject, @NotNull final PsiElement refValue) {
    this(element, refObject, refValue, refValue.getText());
  }

  /**
   * @param name the member's name when it differs from the text of refValue (a != b names ==)
   */
  public RQualifiedReference(@NotNull final RPsiElement element, @Nullable final RPsiElement refObject, @NotNull final PsiElement refValue,
                             @NotNull final String name) {
    super(element.getProject(), refObject != null ? refObject.getText() : null, name);
    myElement = element;
    myRefObject = refObject;
    myRefValue = refValue;
  }

  @Nullable
  public RPsiElement getRefObject() {
    return myRefObject;
  }

  @NotNull
  public PsiElement getRefValue() {
    return myRefValue;
  }

  public PsiElement getElement() {
    return myElement;
  }

  public TextRange getRangeInElement() {
    final int start = myRefValue.getTextRange().getStartOffset() - myElement.getTextRange().getStartOffset();
    return new TextRange(start, start + myRefValue.getTextLength());
  }

  @NotNull
  public String getCanonicalText() {
    return myName;
  }

  public PsiElement handleElementRename(final String newName) throws IncorrectOperationException {
    checkName(newName);
    final RPsiElement newValue = RubyElementFactory.createElementFromText(myElement, newName);
    if (newValue == null) throw new IncorrectOperationException("Cannot rename to " + newName);
    myRefValue.replace(newValue);
    return myElement;
  }

  public PsiElement bindToElement(@NotNull final PsiElement element) throws IncorrectOperationException {
    if (element instanceof PsiNamedElement && ((PsiNamedElement) element).getName() != null) {
      return handleElementRename(((PsiNamedElement) element).getName());
    }
    return null;
  }

  /**
   * The members of the receiver's type; the name being typed is marked as being completed meanwhile, as the plain
   * references mark theirs, so the data flow does not count it as a call of the receiver.
   */
  @NotNull
  public Object[] getVariants() {
    myRefValue.putUserData(ReferenceCompletionUtil.REFERENCE_BEING_COMPLETED, Boolean.TRUE);
    try {
      return super.getVariants();
    }
    finally {
      myRefValue.putUserData(ReferenceCompletionUtil.REFERENCE_BEING_COMPLETED, null);
    }
  }

  /**
   * The type of the receiver; the empty type when there is none or it is no expression.
   */
  @NotNull
  public RType getRefObjectType() {
    final RType type = myRefObject instanceof RExpression ? ((RExpression) myRefObject).getType() : null;
    return type != null ? type : REmptyType.INSTANCE;
  }

  /**
   * After :: classes, modules, constants and methods; after a dot or an operator methods only. For
   * completion (weak) every named member but the fields (no field follows a dot or ::), after a dot
   * no class, module or constant either.
   */
  @NotNull
  protected SymbolFilter createCompletionFilter(final boolean weak) {
    if (weak) return myElement instanceof RColonReference ? NAMED_FILTER : NAMED_CALL_FILTER;
    return myElement instanceof RColonReference ? COLON_FILTER : NAME_FILTER;
  }
}
