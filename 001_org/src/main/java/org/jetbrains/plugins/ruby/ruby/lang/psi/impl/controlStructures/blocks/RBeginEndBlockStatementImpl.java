/*
 * PSI node for a Ruby begin...end block. Its type is the type of the compound statement inside its
 * body. computeType works that type out, and getType serves it through the type inference cache.
 * Through the formatter interfaces and getEndToken, the formatting layer can find the closing kEND
 * token.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.RWrapAndIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap.RWrapLastChild;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RFormatStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBeginEndBlockStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RBeginEndBlockStatementImpl extends RPsiElementBaseImpl implements RBeginEndBlockStatement, RFormatStructureElement,
        RWrapAndIndentCOMPSTMT, RWrapLastChild, RExpressionEx {
  public RBeginEndBlockStatementImpl(ASTNode astNode) {
    super(astNode);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor)
      ((RubyElementVisitor) visitor).visitRBeginEndBlockStatement(this);
    else
      super.accept(visitor);
  }

  @Override
  @NotNull
  public RBodyStatement getBody() {
    // getChildOfType looks only at direct children and returns the first RBodyStatement found, not
    // a deeper descendant.
    final RBodyStatement statement = PsiTreeUtil.getChildOfType(this, RBodyStatement.class);
    return statement;
  }

  @Override
  @NotNull
  public RType computeType() {
    // The block evaluates to its body's statements, so its type is delegated to the compound
    // statement's own getType, which in turn may be cached.
    final RType type = getBody().getCompoundStatement().getType();
    return type;
  }

  @Override
  @NotNull
  public RType getType() {
    // Callers should use getType rather than computeType, so that a cached result is reused
    // instead of recomputed on every query.
    final RType type = TypeInferenceContext.getCachedOrComputeType(this);
    return type;
  }

  public ASTNode getEndToken() {
    // Returns null when there is no kEND child token, for example while the source is still being
    // typed.
    return getNode().findChildByType(RubyTokenTypes.kEND);
  }

}
