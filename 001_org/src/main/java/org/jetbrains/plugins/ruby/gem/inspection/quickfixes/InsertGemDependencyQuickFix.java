/*
 * Adds a `gem` line for a named gem, with an optional version, to the Ruby source next to a
 * flagged call, as an IDE quick fix. `getName` picks one of two bundle messages depending on
 * whether a version was given. `applyFix` builds the new statement from text, then places it
 * either directly after the call or at the end of the enclosing compound statement. Each insertion
 * is a newline element followed by the gem element.
 */
package org.jetbrains.plugins.ruby.gem.inspection.quickfixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class InsertGemDependencyQuickFix implements LocalQuickFix {
    /**
     * Inserted as given into the generated text, and shown in the fix name.
     */
    private final String gemName;
    /**
     * When null, the generated line and the fix name carry only the gem name.
     */
    private final
    @Nullable
    String version;

    public InsertGemDependencyQuickFix(@NotNull String newGemName, @Nullable String version) {
        gemName = newGemName;
        this.version = version;
    }

    @NotNull
    @Override
    public String getName() {
        if (version != null) {
            return RBundle.message("gems.inspection.gem.quick.fix.add.name.and.version", gemName, version);
        } else {
            return RBundle.message("gems.inspection.gem.quick.fix.add.name", gemName);
        }
    }

    @NotNull
    public String getFamilyName() {
        return RBundle.message("gems.gems");
    }

    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
        // The fix expects the flagged element to be the call itself; the cast fails for any other
        // element type.
        final RCall call = (RCall) descriptor.getPsiElement();

        final StringBuilder builder = new StringBuilder();
        // With gemName "rake" and version "0.9", the text becomes gem 'rake', '0.9'; without a
        // version it is just gem 'rake'.
        builder.append("gem '").append(gemName).append("'");
        if (version != null) {
            builder.append(", '").append(version).append("'");
        }
        // The call is passed as context for parsing; a null result ends the fix before anything in
        // the tree changes.
        final RPsiElement gemElement = RubyElementFactory.createElementFromText(call, builder.toString());
        if (gemElement == null) return;

        // Without an enclosing compound statement there is no place to insert, so nothing is
        // changed.
        final RCompoundStatement compound = PsiTreeUtil.getParentOfType(call, RCompoundStatement.class);
        if (compound == null) return;

        if (call.getParent() == compound) { // insert right after the call when it is a direct statement of the compound
            final PsiElement element = call.getNextSibling();
            if (element != null) {
                // Both inserts use the same anchor, so the tree ends up as call, newline, new gem
                // line, then the old next sibling.
                RubyPsiUtil.getInstance().addBeforeInParent(element, RubyElementFactory.createNewLine(call));
                RubyPsiUtil.getInstance().addBeforeInParent(element, gemElement);
                return;
            }
        }

        // Reached when the call sits deeper than a direct statement or has no next sibling; the
        // new line is then appended to the compound's end.
        RubyPsiUtil.getInstance().addToEnd(compound, RubyElementFactory.createNewLine(call));
        RubyPsiUtil.getInstance().addToEnd(compound, gemElement);
    }
}
