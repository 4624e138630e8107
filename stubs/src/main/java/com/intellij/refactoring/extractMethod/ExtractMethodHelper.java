// Stand-in of the host platform: after a method is extracted, offers to replace the code written like it by calls.
package com.intellij.refactoring.extractMethod;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;

import java.util.List;

public class ExtractMethodHelper {
    /** Finds the duplicates in the scope and, if the user agrees, hands each with the call element to the replacer. */
    public static void processDuplicates(PsiElement callElement, PsiElement generatedMethod, List<PsiElement> scope,
                                         SimpleDuplicatesFinder finder, Editor editor,
                                         Consumer<Pair<SimpleMatch, PsiElement>> replacer) {
        // the call now stands where the extracted fragment was
        finder.myReplacement = callElement;
        final List<SimpleMatch> duplicates = finder.findDuplicates(scope, generatedMethod);
        if (duplicates.isEmpty()) return;
        final int answer = Messages.showDialog(callElement.getProject(),
                                               duplicates.size() + " code fragment(s) can be replaced with a call to the new method.",
                                               "Process Duplicates", null, new String[]{"Replace", "Keep"}, 0, 0, null);
        if (answer != 0) return;
        for (SimpleMatch match : duplicates) {
            replacer.consume(Pair.create(match, callElement));
        }
    }
}
