package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes;

import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import com.intellij.pom.Navigatable;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RDocumentationSymbolsHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RFieldHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RMethodHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;

/**
 * class Name < SuperClass ... end
 */
public interface RClass extends RContainer, RFieldHolder, RMethodHolder, RDocumentationSymbolsHolder, RExpression, PsiNamedElement, Navigatable, NavigatablePsiElement, ScopeHolder {
  /**
   * @param context where the superclass name is resolved from
   * @return the symbol of the superclass written after "<", or null when none is written or it
   * does not resolve
   */
  @Nullable
  Symbol resolveSuperClassSymbol(PsiElement context);

  /**
   * @param context where the superclass name is resolved from
   * @return the declarations of the superclass, from every declaration of this class; empty when
   * none resolves
   */
  @NotNull
  List<RClass> resolveSuperClass(PsiElement context);

  /**
   * @return the name after "class", or null
   */
  @Nullable
  RName getClassName();

  /**
   * @return what is written after "<", or null
   */
  @Nullable
  RSuperClass getPsiSuperClass();

  /**
   * @return the superclass as the stub keeps it: its name, the fields of a Struct.new superclass,
   * or null
   */
  @Nullable
  Object getSuperClassValue();

  /**
   * @return the full name of the class's symbol ("A::B"), or null when it has none
   */
  @Nullable
  String getQualifiedName();

  /**
   * @return the first call of the type directly in the class's body, or null
   */
  @Nullable
  RCall findCall(RubyCallType callType);

  /**
   * @return the calls of the type directly in the class's body, in order
   */
  List<RCall> findCallsOfType(RubyCallType callType);
}
