package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDTag;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RTypeComputable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * def name(arguments) ... end
 */
public interface RMethod extends RContainer, ScopeHolder, NavigatablePsiElement, PsiNamedElement {
  /**
   * @return the name as written after def (with the object for a singleton method), or null
   */
  @Nullable
  RName getMethodName();

  /**
   * @return the method's name without the object, "" when it has none
   */
  @NotNull
  String getName();

  /**
   * @return the formal arguments' names and kinds, in order
   */
  @NotNull
  List<ArgumentInfo> getArgumentInfos();

  /**
   * @return the visibility in effect where the method is defined
   */
  @NotNull
  Visibility getVisibility();

  /**
   * @return the statements of the method's body, or null when it has none
   */
  @Nullable
  RCompoundStatement getCompoundStatement();

  /**
   * @return the formal argument list, or null when the method has none
   */
  @Nullable
  RArgumentList getArgumentList();

  /**
   * @param includeDefaultArgs whether default values of arguments are shown
   * @return the name with the arguments in parentheses: foo(a, b)
   */
  @NotNull
  String getPresentableName(boolean includeDefaultArgs);

  /**
   * @return the formal arguments, in order; none for a method without an argument list
   */
  @NotNull
  List<RArgument> getArguments();

  /**
   * @return whether the method is "initialize", which new calls
   */
  boolean isConstructor();

  /**
   * @return the YARD tags of the method's documentation comment, in order
   */
  @NotNull
  List<YARDTag> getYARDTags();

  /**
   * @return the type the documentation's @return tag gives, or null
   */
  @Nullable
  RTypeComputable getReturnTypeNameFromComment();

  /**
   * @return whether the documentation marks the method @deprecated
   */
  boolean isDeprecated();
}
