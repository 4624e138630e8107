/*
 * PSI element for a Ruby symbol literal, whose content is its last child, either a plain token or
 * a string literal as in a quoted symbol. getReferenceEx decides whether a reference exists at
 * all: alias operands and arguments of attribute, visibility and i18n translate calls get none,
 * and a parameter-definition match may come before the ordinary symbol reference. Renaming and
 * getName both branch on whether the content is a string element, so the two must stay consistent.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.i18n.I18nTranslateCallType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefMatcher;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RBaseStringImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RAliasStatementNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyAttrCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyVisibilityCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RSymbolImpl extends RPsiElementBaseImpl implements RSymbol, RExpressionEx {

  public RSymbolImpl(final ASTNode node) {
    super(node);
  }

  @NotNull
  public PsiElement getContent() {
    // Callers depend on the content being non-null, and getName and setName both build on it.
    PsiElement literal = getLastChild();
    assert literal != null;
    return literal;
  }

  @Override
  public String getValue() {
    return RubyPsiUtil.getInstance().getElementText(getContent());
  }

  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRSymbol(this);
    } else {
      super.accept(visitor);
    }
  }

  public PsiReference getReference() {
    return getReferenceEx(false);
  }

  /**
   * Both alias operand positions, the new name and the old name, suppress the reference, so such
   * symbols resolve to nothing here.
   */
  public PsiReference getReferenceEx(final boolean includeParameterDefinitions) {


    // position is in the RAliasStatement, do not generate reference
    if (RAliasStatementNavigator.getAliasByNewName(this) != null ||
            RAliasStatementNavigator.getAliasByOldName(this) != null) {
      return null;
    }

    // Only a symbol that is a direct argument of a call is checked against the call type below.
    final RCall call = RCallNavigator.getByRArgument(this);

    if (call != null) {
      final RubyCallType callType = call.getCallType();

      // Symbols passed to attribute, visibility or i18n translate calls return null instead of a
      // symbol reference.
      if (callType instanceof RubyAttrCallType ||
              callType instanceof RubyVisibilityCallType ||
              callType instanceof I18nTranslateCallType) {
        return null;
      }
    }

    // When the flag is false, which is the path getReference takes, a parameter-definition
    // reference wins if the matcher builds one. Otherwise, and whenever the flag is true, a plain
    // symbol reference is returned.
    if (!includeParameterDefinitions) {
      final ParamDefReference paramDefRef = ParamDefMatcher.createParamDefReference(this, null);
      if (paramDefRef != null) {
        return paramDefRef;
      }
    }


    return createSymbolReference();
  }

  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @NotNull
  public RType computeType() {
    return RTypeFactory.createTypeClassName("Symbol", this);
  }

  public RSymbolReference createSymbolReference() {
    return new RSymbolReference(this);
  }

  public PsiElement setName(@NonNls @NotNull final String newName) throws IncorrectOperationException {
    PsiElement content = getContent();
    // String content is renamed in place and the symbol itself is returned. Any other content is
    // swapped for the content of a freshly built symbol, and that new content is returned instead.
    if (content instanceof RBaseStringImpl) {
      ((RBaseStringImpl) content).setName(newName);
      return this;
    } else {
      // The old node is captured before content is reassigned, because replaceChild needs the node
      // currently in the tree.
      ASTNode oldNode = content.getNode();
      content = ((RSymbol) RubyElementFactory.createSymbol(this, newName)).getContent();
      ASTNode newNode = content.getNode();
      getNode().replaceChild(oldNode, newNode);
    }
    return content;
  }

  @NotNull
  public String getName() {
    final PsiElement content = getContent();
    // For string content the name is the string's inner content as the string element reports it.
    // For any other content it is the raw token text.
    if (content instanceof RBaseStringImpl) {
      final String name = ((RBaseStringImpl) content).getContent();
      assert name != null;
      return name;
    }
    final String content1 = content.getText();
    assert content1 != null;
    return content1;
  }

}
