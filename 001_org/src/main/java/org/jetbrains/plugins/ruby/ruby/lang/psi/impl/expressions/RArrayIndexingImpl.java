/*
 * Represents an indexing expression, a receiver followed by bracketed indexes, as a PSI element
 * that can be built from either a parse tree node or a stub. The receiver is the first child, and
 * the indexes come from the list-of-expressions child. computeType reads both: for a constant
 * receiver named Set or Array it builds a collection type from the index types, and otherwise it
 * hands the element to the collection type provider. Ruby visitors get a dedicated callback.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections.RAbstractCollectionType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections.RArrayType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections.RSetType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections.RubyCollectionTypeProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RPossibleCallImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RArrayIndexingStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RArrayIndexingImpl extends RPossibleCallImpl<RArrayIndexingStub> implements RArrayIndexing {

    public RArrayIndexingImpl(final ASTNode node) {
        super(node);
    }

    /**
     * Stub-based construction ties the element to the ARRAY_REFERENCE stub type, which the AST
     * navigator also matches when climbing the tree.
     */
    public RArrayIndexingImpl(final RArrayIndexingStub stub) {
        super(stub, RubyStubElementTypes.ARRAY_REFERENCE);
    }

    public void accept(@NotNull final PsiElementVisitor visitor) {
        // Ruby visitors get the indexing-specific callback; any other visitor falls back to the
        // generic dispatch in the superclass.
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor) visitor).visitRArrayIndexing(this);
        } else {
            super.accept(visitor);
        }
    }

    public boolean isCall() {
        // The element counts as a call whenever the inherited call type is anything other than
        // UNKNOWN.
        return getCallType() != RubyCallType.UNKNOWN;
    }

    @Nullable
    public RPsiElement getReceiver() {
        final PsiElement result = getFirstChild();
        // Returns null when the first child is not a Ruby PSI element, so callers must handle a
        // missing receiver.
        return result instanceof RPsiElement ? (RPsiElement)result : null;
    }

    @NotNull
    public List<RPsiElement> getIndexes() {
        RListOfExpressions listOfExpressions = PsiTreeUtil.getChildOfType(this, RListOfExpressions.class);
        // With no list-of-expressions child, an empty list is returned rather than null.
        return listOfExpressions != null ?
                listOfExpressions.getElements() : Collections.<RPsiElement>emptyList();
    }

    @NotNull
    public RType computeType() {
        final RPsiElement receiver = getReceiver();

        // Constants - Set & Array
        if (receiver instanceof RConstant) {
            // Reached only for constant receivers; any other receiver, including null, goes
            // straight to the provider at the end.
            final List<RPsiElement> indexes = getIndexes();
            final String receiverName = receiver.getName();

            if ("Set".equals(receiverName) || "Array".equals(receiverName)) {
                RType type = REmptyType.INSTANCE;
                // Limiting number of usages to take
                int usageIdx = 0;
                final int maxNumberOfUsages = 5;
                // At most five expression indexes feed the union, and non-expression entries are
                // skipped without being counted, so with seven expression indexes only the first
                // five contribute.
                for (int i = 0, indexesSize = indexes.size(); i < indexesSize && usageIdx < maxNumberOfUsages; i++) {
                    final RPsiElement index = indexes.get(i);
                    if (index instanceof RExpression) {
                        // Starting from the empty type, each union widens the element type. For
                        // two indexes, both of their types are merged, and with no expression
                        // indexes the element type stays empty.
                        type = RTypeUtil.union(type, ((RExpression)index).getType());
                        usageIdx++;
                    }
                }
                // Only the exact name Set gives a set type; the name Array gives an array type
                // over the same merged element type.
                final RAbstractCollectionType collectionType =
                    "Set".equals(receiverName) ? new RSetType(getProject(), type)
                                                     : new RArrayType(getProject(), type);

                return collectionType;
            }
        }


        // Every case not handled above, including a null or non-constant receiver, is resolved by
        // the collection type provider.
        return RubyCollectionTypeProvider.getArrayIndexingType(this);
    }

    public PsiElement setName(@NonNls @NotNull final String name) throws IncorrectOperationException {
        // Renaming is not supported: every call throws UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }
}
