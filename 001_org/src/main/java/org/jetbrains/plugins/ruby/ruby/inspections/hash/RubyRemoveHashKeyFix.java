/*
 * Deletes one hash entry, either a key => value pair or a pair array, together with the comma that
 * separates it from its neighbours. doFix resolves the entry from the reported element and then
 * finds the enclosing list that owns it. It removes a range of that list's children. That range
 * runs from the preceding comma through the entry when such a comma exists, and otherwise from the
 * entry up to just before the next entry.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.hash;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;

public class RubyRemoveHashKeyFix extends RubyFix {
    private static final Logger logger = Logger.getInstance(RubyRemoveHashKeyFix.class);

    @Override
    protected void doFix(Project project, ProblemDescriptor problemDescriptor) throws IncorrectOperationException {

        //noinspection ConstantConditions
        RPsiElement customElement = (RPsiElement)problemDescriptor.getPsiElement();
        RPsiElement assoc;
        if(customElement instanceof RAssoc) {
            assoc = customElement;
        } else {
            // A reported element that is not itself a pair is resolved to the nearest enclosing
            // pair, array or indexing expression.
            assoc = (RPsiElement)PsiTreeUtil.getParentOfType(customElement, RAssoc.class, RArray.class, RArrayIndexing.class);
        }
        // Nothing is deleted when no such enclosing element exists.
        if(assoc == null) {
            return;
        }
        // A pair array is taken from the list that holds it, not from the list of its own two elements.
        PsiElement hashList = PsiTreeUtil.getParentOfType(assoc instanceof RArray ? assoc : customElement, RAssocList.class, RListOfExpressions.class);
        if(hashList == null) {
            return;
        }
        // Skipping whitespace backwards lands on the comma for any entry after the first. In {a =>
        // 1, b => 2}, removing b => 2 deletes the comma, the space and the pair.
        PsiElement leftComma = PsiTreeUtil.skipSiblingsBackward(assoc, PsiWhiteSpace.class);
        if(isComma(leftComma)) {
            hashList.deleteChildRange(leftComma, assoc);
            return;
        }

        // For a first entry, delete from it up to the element just before the next entry, which
        // takes the trailing comma and whitespace along. This expects another entry to follow.
        PsiElement firstDuplicatedKey = PsiTreeUtil.getNextSiblingOfType(assoc, RPsiElement.class);
        // assertTrue reports a failed condition through the logger.
        logger.assertTrue(firstDuplicatedKey != null, "Duplicated hash key shouldn't be null.");
        // The range ends at the sibling just before the next entry, so the next entry itself is
        // kept.
        PsiElement lastDuplicatedKey = PsiTreeUtil.getPrevSiblingOfType(firstDuplicatedKey, PsiElement.class);
        logger.assertTrue(lastDuplicatedKey != null, "Child before duplicated hash key shouldn't be null.");

        hashList.deleteChildRange(assoc, lastDuplicatedKey);
    }

    private static boolean isComma(PsiElement element) {
        // Checks for null first, then compares the token type of the element's node with the Ruby
        // comma token.
        return element != null && element.getNode().getElementType() == RubyTokenTypes.tCOMMA;
    }

    @NotNull
    public String getName() {
        // Text shown for the fix, read from the message bundle.
        return RBundle.message("inspection.duplicated.keys.in.hash.fix.delete");
    }
}
