/*
 * Resolves a string or symbol argument of a call to the fields of a given field holder, with
 * resolution and completion both going through RAttrFieldUtil. The constructor captures the
 * element's text and picks a lookup context once, from the call's enclosing container.
 * multiResolve feeds the text and context into RAttrFieldUtil.resolve, and resolve and
 * isReferenceTo are built on multiResolve. Renaming checks the new name before rewriting the
 * referenced element.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.util.IncorrectOperationException;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.RAttrFieldUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RFieldHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.fields.RInstanceVariableImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class AttrFieldReference extends StringOrSymbolReference implements PsiPolyVariantReference {
  private final RFieldHolder fieldHolder;
  private final String elementText;
  private final Context context;

  public AttrFieldReference(@NotNull final RCall call,
                               @NotNull final RPsiElement element,
                               @NotNull final RFieldHolder holder) {
    super(call, element);
    this.fieldHolder = holder;
    this.elementText = RubyPsiUtil.getInstance().getElementText(element);
    final RContainer container = call.getParentContainer();
    // A call inside a singleton method or an object class body looks up class-level members, so it
    // gets CLASS_PRIVATE; any other container gets INSTANCE_PRIVATE. The context is fixed here and
    // reused by multiResolve and getVariants.
    context = container instanceof RSingletonMethod || container instanceof RObjectClass ? Context.CLASS_PRIVATE : Context.INSTANCE_PRIVATE;
  }

  @Override
  public PsiElement resolve() {
    final ResolveResult[] result = multiResolve(false);
    // Only a single match counts as the target. For example, two candidates give null here while
    // multiResolve still reports both, and zero candidates also give null.
    return result.length == 1 ? result[0].getElement() : null;
  }

  @Override
  @NotNull
  public String getCanonicalText() {
    return elementText;
  }

  @Override
  @Nullable
  public PsiElement handleElementRename(final String newElementName) throws IncorrectOperationException {
    // The name is accepted when it is either a CID or a field name according to TextUtil; any
    // other string aborts the rename with a localized message.
    if (!TextUtil.isCID(newElementName) && !TextUtil.isField(newElementName)) {
      // Incorrect string
      throw new IncorrectOperationException(RBundle.message("rename.incorrect.name", newElementName));
    }
    // The name is normalized before it replaces the text, so the field holder sees it in the form
    // RInstanceVariableImpl expects.
    final String rName = RInstanceVariableImpl.normalizeNameIfNeed(newElementName);
    return rename(myObject, rName);
  }

  @Override
  public PsiElement bindToElement(@NotNull final PsiElement element) throws IncorrectOperationException {
    return null;
  }

  @Override
  public boolean isReferenceTo(final PsiElement element) {
    // Compares identity with the single resolved element, so an element that is only one of
    // several candidates is never reported as the target.
    return resolve() == element;
  }

  @Override
  @NotNull
  public Object[] getVariants() {
    return RAttrFieldUtil.getVariants(fieldHolder, context);
  }

  @Override
  public boolean isSoft() {
    // As a soft reference, a failure to resolve is not reported as an error in the editor.
    return true;
  }

  @Override
  @NotNull
  public ResolveResult[] multiResolve(final boolean incompleteCode) {
     final Collection<PsiElement> results = RAttrFieldUtil.resolve(fieldHolder, elementText, context, getElement());
     return PsiElementResolveResult.createResults(results);
  }
}
