/*
 * PSI element for a Ruby call followed by a do ... end block. It can be built either from a parsed
 * AST node or from a stub of element type DO_BLOCK_CALL. Block, call and type logic come from
 * RBlockCallBase. The overrides here only re-declare those results as NotNull and suppress the
 * nullability warnings this causes.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RBlockCallStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RDoBlockCallImpl extends RBlockCallBase implements RDoBlockCall {

    public RDoBlockCallImpl(ASTNode node) {
        super(node);
    }

    /**
     * Stub-based constructor, tagged with DO_BLOCK_CALL so that stub-backed instances carry the
     * do-block-call element type.
     */
    public RDoBlockCallImpl(final RBlockCallStub stub) {
        super(stub, RubyStubElementTypes.DO_BLOCK_CALL);
    }


  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) ((RubyElementVisitor) visitor).visitRDoBlockCall(this);
    else super.accept(visitor);
  }

  protected String getPresentableText() {
    // Shows only the call's text and leaves out the block. It assumes getCall returns non-null.
    return getCall().getText();
  }

    /**
     * Re-declares the inherited result as NotNull. The suppression silences the warning that the
     * superclass method may return null.
     */
    @SuppressWarnings({"ConstantConditions"})
    @NotNull
  public RCodeBlock getBlock() {
    return super.getBlock();
  }

    @SuppressWarnings({"ConstantConditions"})
    @NotNull
  public RPossibleCall getCall() {
    return super.getCall();
  }

    @SuppressWarnings({"ConstantConditions"})
    @NotNull
  public RType computeType() {
    return super.computeType();
  }

    @SuppressWarnings({"ConstantConditions"})
    @NotNull
  public RType getType() {
    return super.getType();
  }
}
