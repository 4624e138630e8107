/*
 * Carries the call and the argument value element that a parameter definition is evaluated
 * against, and derives the surrounding file, class, module and project from them. File, class and
 * project are taken from the call, while the module is looked up from the value element.
 * getNeighboursForTopLevelElement climbs from the value element to the nearest enclosing hash or
 * expression list and returns that list's elements.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class ParamContext {

  private final RPsiElement valueElement;
  private final RCall call;

  public ParamContext(final RCall call, final RPsiElement valueElement) {
    this.call = call;
    this.valueElement = valueElement;
  }

  @NotNull
  public RPsiElement getValueElement() {
    // Throws IllegalStateException when the context was built with a null value element, and
    // getCall below does the same for a null call.
    try {
      final RPsiElement valueElement = this.valueElement;
      if (valueElement == null) {
        throw new IllegalStateException(
            String.format("@NotNull method %s.%s must not return null", "org/jetbrains/plugins/ruby/ruby/codeInsight/paramDefs/ParamContext", "getValueElement"));
      }
      return valueElement;
    }
    catch (IllegalStateException e) {
      throw e;
    }
  }

  @NotNull
  public RCall getCall() {
    try {
      final RCall call = this.call;
      if (call == null) {
        throw new IllegalStateException(
            String.format("@NotNull method %s.%s must not return null", "org/jetbrains/plugins/ruby/ruby/codeInsight/paramDefs/ParamContext", "getCall"));
      }
      return call;
    }
    catch (IllegalStateException e) {
      throw e;
    }
  }

  @NotNull
  public PsiFile getRFile() {
    final RCall call = getCall();
    try {
      final PsiFile file = call.getContainingFile();
      if (file == null) {
        throw new IllegalStateException(
            String.format("@NotNull method %s.%s must not return null", "org/jetbrains/plugins/ruby/ruby/codeInsight/paramDefs/ParamContext", "getRFile"));
      }
      return file;
    }
    catch (IllegalStateException e) {
      throw e;
    }
  }

  @Nullable
  public RClass getRClass() {
    // Looked up from the call rather than from the value element, and may be null.
    return RubyPsiUtil.getInstance().getContainingRClass(getCall());
  }

  @Nullable
  public Module getModule() {
    // Uses the value element, not the call, to find the module.
    return ModuleUtil.findModuleForPsiElement(valueElement);
  }

  @Nullable
  public Project getProject() {
    return getCall().getProject();
  }

  public List<RPsiElement> getNeighboursForTopLevelElement() {
    PsiElement parent = getValueElement();
    try {
      // Stops at the first RAssocList or RListOfExpressions, which may be the value element
      // itself. Climbing past the root leaves parent null.
      while ((parent != null) && !isAssocList(parent)) {
        parent = parent.getParent();
      }

      // The returned list includes the branch holding the value element itself, not only its
      // siblings.
      if (parent instanceof RAssocList) {
        return (((RAssocList)parent).getElements());
      }

      if (parent instanceof RListOfExpressions) {
        return ((RListOfExpressions)parent).getElements();
      }
    }
    catch (IllegalStateException e) {
      throw e;
    }


    // Reached when no enclosing hash or expression list exists above the value element.
    return Collections.emptyList();
  }


  /**
   * Despite the name, this is also true for plain expression lists.
   */
  static boolean isAssocList(final PsiElement element) {
    try {
      return (element instanceof RAssocList) ||
             (element instanceof RListOfExpressions);
    }
    catch (IllegalStateException e) {
      throw e;
    }
  }
}
