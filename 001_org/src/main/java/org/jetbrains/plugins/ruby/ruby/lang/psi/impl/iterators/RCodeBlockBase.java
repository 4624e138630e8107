/*
 * Shared base for Ruby code-block PSI elements. It finds the block's parameters, block-local
 * variables and body among its children, and the enclosing block call or lambda call among its
 * ancestors. A block's type is the type of its body statement. That type is read through
 * TypeInferenceContext's cache, so getType does not recompute it on every call.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RLambdaCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RBlockLocalVariables;

public abstract class RCodeBlockBase  extends RPsiElementBaseImpl implements RCodeBlock, RExpressionEx {

  public RCodeBlockBase(ASTNode node) {
    super(node);
  }

  public RBlockVariables getBlockVariables() {
    // Index 0 asks for the first RBlockVariables child only.
    return RubyPsiUtil.getInstance().getChildByFilter(this, RBlockVariables.class, 0);
  }

  @NotNull
  public RCompoundStatement getCompoundStatement() {
    // Marked NotNull, so callers such as computeType rely on every code block having a
    // compound-statement child.
    return PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);
  }

  @Nullable
  public RBlockCall getBlockCall() {
    // Searches ancestors rather than only the direct parent, so it returns the nearest enclosing
    // block call at any depth.
    return PsiTreeUtil.getParentOfType(this, RBlockCall.class);
  }

  public RLambdaCall getLambdaCall() {
    return PsiTreeUtil.getParentOfType(this, RLambdaCall.class);
  }


  public RBlockLocalVariables getBlockLocalVariables() {
    return RubyPsiUtil.getInstance().getChildByFilter(this, RBlockLocalVariables.class, 0);
  }

  @NotNull
  public RType getType() {
    // Goes through the inference context's cache, and computeType supplies the value when nothing
    // is cached yet.
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @NotNull
  public RType computeType() {
    // Delegates to the body's own type. This dereference relies on getCompoundStatement finding a
    // child.
    return getCompoundStatement().getType();
  }
}
