/*
 * PSI element for a Ruby method call, built either from an AST node or from a stub. Most behaviour
 * branches on the call type from getCallType: alias_method calls and attribute-style calls take
 * their name, presentation and rename target from an argument instead of the call's own text. Type
 * computation tries registered type providers first, then a type named explicitly by the command,
 * then general inference. References combine the element's own with those the call type creates
 * for its arguments.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall;

import com.intellij.lang.ASTNode;
import com.intellij.navigation.DelegatingItemPresentation;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RubyTypeProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceHelper;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyAttrCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RCallStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RCallImpl extends RPossibleCallImpl<RCallStub> {
  public RCallImpl(ASTNode node) {
    super(node);
  }

  public RCallImpl(RCallStub stub) {
    // The stub is handed to the superclass as its stub type, paired with the CALL element type.
    super((RPossibleCallStub) stub, RubyStubElementTypes.CALL);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Ruby visitors get the call-specific callback; any other visitor gets the inherited handling.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRCall(this);
    } else {
      super.accept(visitor);
    }
  }

  @Override
  public Icon getIcon(int flags) {
    // The icon depends only on the call type.
    return getCallType().getIcon ();
  }

  @Override
  public String getName() {
    RubyCallType type = getCallType();
    // For alias_method the first evaluated argument is the name: with arguments evaluating to
    // "bar" and "foo" the name is "bar"; with no arguments the whole text is used.
    if (type == RubyCallTypes.ALIAS_METHOD_CALL) {
      final List<String> callArguments = getEvaluatedCallArguments();
      if (callArguments.size() > 0) {
        return callArguments.get(0);
      }
    }

    if (type instanceof RubyAttrCallType) {
      // Attribute calls use the name stored under ATTR_CALL_NAME; when nothing is stored this
      // falls through to the call's text.
      final String attrValue = getUserData(ATTR_CALL_NAME);
      if (attrValue != null) {
        return attrValue;
      }
    }
    return getText();
  }

  @Override
  public ItemPresentation getPresentation() {
    final ItemPresentation presentation = super.getPresentation();
    // The alias and attribute branches below wrap this presentation, so it must exist.
    assert presentation != null : "Super presentation cannot be null here";

    RubyCallType type = getCallType();
    if (type == RubyCallTypes.ALIAS_METHOD_CALL ||
        type instanceof RubyAttrCallType) {
      // Shows the call type's command name, a space, then getName(), with the call type's icon.
      return new DelegatingItemPresentation(presentation)
          .withPresentableText(type.getCommandName() + " " + getName())
          .withIcon(type.getIcon());
    } else {
      return presentation;
    }
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String newName) throws IncorrectOperationException {
    final RubyCallType type = getCallType();
    if (type == RubyCallTypes.ALIAS_METHOD_CALL) {
      // alias
      RNameUtil.rename(getCallArguments().getElement(0), newName);
      return this;
    } else if (type instanceof RubyAttrCallType) {
      final String oldName = getUserData(ATTR_CALL_NAME);
      if (oldName != null) {
        // Only the first argument whose text equals the stored name is renamed.
        for (final RPsiElement argument : getArguments()) {
          if (oldName.equals(RubyPsiUtil.getInstance().getElementText(argument))) {
            RNameUtil.rename(argument, newName);
            return this;
          }
        }
      }
    }

    // Null means nothing was renamed: another call type, no stored name, or no argument matching
    // it.
    return null;
  }

  @Override
  @NotNull
  public RType computeType() {
    // Providers are tried in registration order and the first non-null type wins; cancellation is
    // checked before each one so a long chain can be interrupted.
    for (final RubyTypeProvider provider : Extensions.getExtensions(RubyTypeProvider.EP_NAME)) {
      ProgressManager.checkCanceled();

      final RType type = provider.createTypeByRExpression(this);
      if (type != null) {
        return type;
      }
    }

    final String callText = getCommand();
    // Next comes a type named explicitly by the command text, if there is one.
    final RType exceptionType = RTypeUtil.extractExplicitTypeFromCallName(getProject(), callText);
    if (exceptionType != null) {
      return exceptionType;
    }

    // Last resort: general inference from the call and its arguments.
    return TypeInferenceHelper.inferCallType(this, getArguments());
  }

  /**
   * User-data key holding the argument name an attribute call stands for; getName and setName both
   * read it.
   */
  public static Key<String> ATTR_CALL_NAME = new Key<String>("ATTR_ACCESSOR_NAME");

  /**
   * The element's own references, then those its call type makes for the arguments (the keys of
   * an i18n translate call...).
   */
  @NotNull
  @Override
  public PsiReference[] getReferences() {
    final List<PsiReference> argumentReferences = getCallType().createReferences(this, getArguments());
    // With no argument references the inherited array is returned unchanged.
    if (argumentReferences.isEmpty()) {
      return super.getReferences();
    }
    // The element's own references come first, then the argument references, in the order
    // createReferences gave them.
    final List<PsiReference> references = new ArrayList<PsiReference>(Arrays.asList(super.getReferences()));
    references.addAll(argumentReferences);
    return references.toArray(new PsiReference[references.size()]);
  }
}
