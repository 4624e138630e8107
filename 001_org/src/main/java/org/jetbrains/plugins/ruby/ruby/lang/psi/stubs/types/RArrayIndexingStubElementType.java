/*
 * Element type for Ruby array indexing expressions, treated as possible calls. It only supplies
 * factories: one builds RArrayIndexingStubImpl from call pieces that were already extracted, and
 * two build RArrayIndexingImpl from an AST node or from a stub.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RArrayIndexingImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.StringRefList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RArrayIndexingStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.RArrayIndexingStubImpl;

public class RArrayIndexingStubElementType extends RPossibleCallStubElementType<RArrayIndexingStub, RArrayIndexing> {
    public RArrayIndexingStubElementType(String s) {
        super(s);
    }

    protected RArrayIndexingStub createStub(StubElement parent, List<RStubName> parts,
                                            RubyCallType callType, String callName, StringRefList sourcePart) {
        // The impl constructor takes callType and callName before parts, which differs from this
        // method's parameter order, so the arguments must be reordered rather than passed through
        // by position.
        return new RArrayIndexingStubImpl(parent, callType, callName, parts, sourcePart);
    }

    public PsiElement createElement(ASTNode node) {
        return new RArrayIndexingImpl(node);
    }

    public RArrayIndexing createPsi(@NotNull RArrayIndexingStub stub) {
        return new RArrayIndexingImpl(stub);
    }

}
