/*
 * PSI element for a call followed by a code block, built either from an AST node or from a stub.
 * Its call child supplies the command and, as a fallback, the type, and its code block child
 * serves as the loop body. getType delegates to TypeInferenceContext.getCachedOrComputeType, while
 * computeType holds the actual inference. The command name is read from the stub when one is
 * present.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RubyTypeProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RStubBasedPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RBlockCallStub;

public abstract class RBlockCallBase extends RStubBasedPsiElementBase<RBlockCallStub> implements
  RBlockCall, RExpressionEx, StubBasedPsiElement<RBlockCallStub> {

  public RBlockCallBase(ASTNode node) {
    super(node);
  }

  public RBlockCallBase(RBlockCallStub stub, IStubElementType elementType) {
    super((StubElement) stub, elementType);
  }

  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @NotNull
  public RType computeType() {
    // Registered type providers are asked in order, and the first non-null type wins. The
    // cancellation check before each provider lets a long inference be interrupted.
    for (RubyTypeProvider provider : Extensions.getExtensions(RubyTypeProvider.EP_NAME)) {
      ProgressManager.checkCanceled();
      final RType rType = provider.createTypeByRExpression(this);

      if (rType != null) {
        return rType;
      }
    }

    // When no provider answers, the block call takes the type of its call part, or the empty type
    // when that part is not an expression.
    final RPossibleCall call = getCall();
    return call instanceof RExpression ? ((RExpression) call).getType() : REmptyType.INSTANCE;
  }

  @NotNull
  public RPossibleCall getCall() {
    // The first child that is an RPossibleCall is taken as the call part; getPossiblePsiCommand
    // and getPossibleCommand both rely on it.
    return PsiTreeUtil.getChildOfType(this, RPossibleCall.class);
  }

  @NotNull
  public RCodeBlock getBlock() {
    return PsiTreeUtil.getChildOfType(this, RCodeBlock.class);
  }

  public RPsiElement getLoopBody() {
    return getBlock();
  }

  public boolean isCall() {
    return true;
  }

  @Nullable
  public PsiElement getPossiblePsiCommand() {
    return getCall().getPossiblePsiCommand();
  }

  public String getPossibleCommand() {
    // With a stub the command name comes from stored data without touching the AST; without one it
    // is asked of the call child.
    final RBlockCallStub stub = getStub();
    return stub != null ? stub.getCommandName() : getCall().getPossibleCommand();
  }
}
