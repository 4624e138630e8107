package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.psi.PsiNamedElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RQualifiedName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;

/**
 * A method call: name args, receiver.name(args)
 */
public interface RCall extends RExpression, RPossibleCall, RPsiStructureElement, PsiNamedElement {
  /**
   * @return the element naming the called method: an identifier, or a reference receiver.name
   */
  @Nullable
  RPsiElement getPsiCommand();

  /**
   * @return the text of the command, with its receiver when there is one
   */
  @NotNull
  String getCommand();

  /**
   * @return the kind of the call, UNKNOWN for calls that mean nothing special
   */
  @NotNull
  RubyCallType getCallType();

  /**
   * @return the list of the call's arguments
   */
  RListOfExpressions getCallArguments();

  /**
   * @return the arguments, in order
   */
  @NotNull
  List<RPsiElement> getArguments();

  /**
   * @return the names the arguments stand for (A::B for the constant reference A::B), in order
   */
  @NotNull
  List<RQualifiedName> getCallArgumentsAsNames();

  /**
   * @return the arguments as the call type evaluates them; arguments it can't evaluate are left out
   */
  @NotNull
  List<String> getEvaluatedCallArguments();
}
