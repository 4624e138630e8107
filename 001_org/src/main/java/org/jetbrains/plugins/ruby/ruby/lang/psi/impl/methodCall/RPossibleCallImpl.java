package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RQualifiedName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RStubBasedPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

/**
 * Base of the calls that may have a stub (name args, receiver.name(args), receiver[indexes]). With a
 * stub, the call type, the command and the arguments come from it; else from the tree: the first
 * child names the command, the list of expressions holds the arguments.
 */
public abstract class RPossibleCallImpl<StubType extends RPossibleCallStub> extends RStubBasedPsiElementBase<StubType>
    implements RCall, RExpressionEx {
  public RPossibleCallImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("unchecked")
  public RPossibleCallImpl(@NotNull RPossibleCallStub stub, @NotNull IStubElementType nodeType) {
    super((StubType) stub, nodeType);
  }

  @Override
  @Nullable
  public RPsiElement getPsiCommand() {
    final PsiElement first = getFirstChild();
    return first instanceof RPsiElement ? (RPsiElement)first : null;
  }

  @Override
  @NotNull
  public String getCommand() {
    final StubType stub = getStub();
    if (stub != null && stub.getCommand() != null) {
      return stub.getCommand();
    }
    final RPsiElement command = getPsiCommand();
    return command != null ? command.getText() : "";
  }

  @Override
  @Nullable
  public PsiElement getPossiblePsiCommand() {
    return getPsiCommand();
  }

  @Override
  @Nullable
  public String getPossibleCommand() {
    return getCommand();
  }

  /**
   * A call always calls.
   */
  public boolean isCall() {
    return true;
  }

  @Override
  @NotNull
  public RubyCallType getCallType() {
    final StubType stub = getStub();
    return stub != null ? stub.getCallType() : RCallBaseUtil.getCallType(this);
  }

  @Override
  public RListOfExpressions getCallArguments() {
    return PsiTreeUtil.getChildOfType(this, RListOfExpressions.class);
  }

  @Override
  @NotNull
  public List<RPsiElement> getArguments() {
    final RListOfExpressions arguments = getCallArguments();
    return arguments != null ? arguments.getElements() : Collections.<RPsiElement>emptyList();
  }

  /**
   * The arguments as names, as in the call's stub; without a stub they are read from the tree.
   */
  @Override
  @NotNull
  @SuppressWarnings("unchecked")
  public List<RQualifiedName> getCallArgumentsAsNames() {
    final StubType stub = getStub();
    if (stub != null) return new ArrayList<RQualifiedName>(stub.getArgumentsAsNames());
    final List<RQualifiedName> result = new ArrayList<RQualifiedName>();
    final RListOfExpressions arguments = getCallArguments();
    if (arguments != null) {
      for (RPsiElement argument : arguments.getElements()) {
        result.add(RNameUtil.createName(argument));
      }
    }
    return result;
  }

  /**
   * The arguments as the call type evaluates them; those it can't evaluate are left out, as in the
   * call's stub.
   */
  @Override
  @NotNull
  @SuppressWarnings("unchecked")
  public List<String> getEvaluatedCallArguments() {
    final StubType stub = getStub();
    if (stub != null) {
      return stub.getEvaluatedArguments();
    }
    final RubyCallType callType = getCallType();
    final List<String> result = new ArrayList<String>();
    for (RPsiElement argument : getArguments()) {
      final String evaluated = callType.evaluateArgument(argument);
      if (evaluated != null) {
        result.add(evaluated);
      }
    }
    return result;
  }

  @Override
  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }
}
