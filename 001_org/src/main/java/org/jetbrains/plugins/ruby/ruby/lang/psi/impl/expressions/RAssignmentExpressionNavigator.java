/*
 * Finds the assignment for which a given element is a target, in two parallel forms: one over PSI
 * elements and one over raw AST nodes. Each first checks whether the direct parent is a single
 * assignment with the element as its target. If instead the parent is a list, grouped expression
 * or to-array value, it climbs ancestors looking for an enclosing multi-assignment. The climb
 * gives up at compound statements, indexing expressions and argument lists, so elements nested
 * inside those are never reported as targets.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RMultiAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RToArrayValue;

/**
 * Navigator class for getting assigment statements of psi elements
 */
public class RAssignmentExpressionNavigator {

    /**
     * The private constructor keeps this static utility from being instantiated.
     */
    private RAssignmentExpressionNavigator() {
    }

    /**
     * Searches lhs part of assignment expression
     *
     * @param element Pass all non-assignment elements via this method
     */
    @Nullable
    public static RAssignmentExpression getAssignmentByLeftPart(@NotNull final PsiElement element) {
        // Checking for pure assignment statement
        PsiElement currElement = element;

        PsiElement parent = currElement.getParent();
        // A parent that is an RSelfAssignmentExpression is excluded even when the element is its
        // object.
        if (parent instanceof RAssignmentExpression && !(parent instanceof RSelfAssignmentExpression)) {
            final RAssignmentExpression assgnStmt = (RAssignmentExpression)parent;
            // Identity comparison: only the target itself qualifies, and an element on the value
            // side falls through to the multi-assignment checks.
            if (assgnStmt.getObject() == currElement) {
                return assgnStmt;
            }
        }

        // Checking of multiassignment
        if (!(parent instanceof RListOfExpressions) &&
            !(parent instanceof RGroupedExpression) &&
            !(parent instanceof RToArrayValue)
           ) {
            // Any other parent means the element cannot sit inside a multi-assignment target list.
            return null;
        }

        // we look for nearest previous multi assignment statement
        currElement = parent;
        // Climbs one ancestor per iteration; reaching the top of the tree, where getParent yields
        // null, ends the loop with no result.
        while (currElement != null) {
            parent = currElement.getParent();
            if (parent instanceof RMultiAssignmentExpression) {
                // found some assignment statement
                final RAssignmentExpression assgnStmt = (RAssignmentExpression)parent;
                // The ancestor just below the multi-assignment must be its object, for example the
                // list holding the targets. Reaching the multi-assignment from the value side
                // returns null immediately.
                if (assgnStmt.getObject() == currElement) {
                    // OK: left part of statement has some arg
                    return assgnStmt;
                } else {
                    // right part of assignment is not an output variable
                    return null;
                }
            }

            // These ancestors bound the search, so a list inside an index or an argument list is
            // not treated as an assignment target.
            if (
                    parent instanceof RCompoundStatement ||
                    parent instanceof RArrayIndexing ||
                    parent instanceof RArgumentList
                ) {
                return null;
            }

            currElement = parent;
        }
        return null;
    }

    /**
     * Searches lhs part of assignment expression
     *
     * @param element Pass all non-assignment elements via this method
     */
    @Nullable
    public static ASTNode getAssignmentByLeftPart(@NotNull final ASTNode element) {
        // Checking for pure assignment statement
        ASTNode currElement = element;

        ASTNode parent = currElement.getTreeParent();
        // The AST form matches by element type and by first child node instead of casting to PSI
        // interfaces; no separate self-assignment type test appears here.
        if ((parent.getElementType() == RubyElementTypes.ASSIGNMENT_EXPRESSION) &&
            isFirstChild(currElement, parent)
           ) {
            return parent;
        }

        // Checking of multiassignment
        if (parent.getElementType() != RubyElementTypes.LIST_OF_EXPRESSIONS &&
            parent.getElementType() != RubyElementTypes.GROUPED_EXPRESSION &&
            parent.getElementType() != RubyElementTypes.TO_ARRAY_VALUE
           ) {
            // Same gate as the PSI form: only list, grouped and to-array parents lead on to the
            // multi-assignment search.
            return null;
        }

        // we look for nearest previous multi assignment statement
        currElement = parent;
        while (currElement != null) {
            parent = currElement.getTreeParent();
            IElementType parentPsiType = parent.getElementType();

            // Unlike the PSI form, a multi-assignment ancestor reached from a non-first child does
            // not end the search; the loop keeps climbing.
            if (parentPsiType == RubyElementTypes.MULTI_ASSIGNMENT_EXPRESSION &&
                isFirstChild(currElement, parent)
               ) {

                return parent;
            }

            // Argument lists are matched by both the command and the function argument list types,
            // mirroring the single RArgumentList check of the PSI form; array references use the
            // stub element type.
            if (parentPsiType == RubyElementTypes.COMPOUND_STATEMENT ||
                parentPsiType == RubyStubElementTypes.ARRAY_REFERENCE ||
                parentPsiType == RubyElementTypes.COMMAND_ARGUMENT_LIST ||
                parentPsiType == RubyElementTypes.FUNCTION_ARGUMENT_LIST
               ) {
                return null;
            }

            // Equivalent to moving to parent, since parent was read from currElement at the top of
            // this iteration.
            currElement = currElement.getTreeParent();
        }
        return null;
    }

    private static boolean isFirstChild(final ASTNode child, final ASTNode owner) {
        // Reference equality with the owner's first child node, so any node placed before the
        // candidate makes this false.
        return child == owner.getFirstChildNode();
    }
}
