/*
 * Replaces a deprecated gem dependency call with a new gem name and, optionally, a version, as an
 * IDE quick fix. `getName` picks one of three messages, depending on whether a version is given
 * and whether the name changes. `applyFix` keeps only the call's first argument and drops every
 * sibling after it. It replaces that argument with the quoted new name, then appends a comma and
 * the quoted version when one is set.
 */
package org.jetbrains.plugins.ruby.gem.inspection.quickfixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class ReplaceGemDependencyQuickFix implements LocalQuickFix {
    private final String deprecatedGemName;
    private final String newGemName;
    private final
    @Nullable
    String newGemVersion;
    /**
     * Fetched once in the constructor and used for the in-place replacement; the other edits fetch
     * the instance again.
     */
    private final RubyPsiUtil psiUtil;

    public ReplaceGemDependencyQuickFix(@NotNull String deprecatedGemName,
                                        @NotNull String newGemName,
                                        @Nullable String newGemVersion) {
        psiUtil = RubyPsiUtil.getInstance();
        this.deprecatedGemName = deprecatedGemName;
        this.newGemName = newGemName;
        this.newGemVersion = newGemVersion;
    }

    @NotNull
    @Override
    public String getName() {
        // With "json" to "json" and version "1.5", the second branch names only the version; with
        // no version, only the new name is shown.
        if (newGemVersion == null) {
            return RBundle.message("gems.inspection.deprecated.gem.quick.fix.replace.name", newGemName);
        } else if (deprecatedGemName.equals(newGemName)) {
            return RBundle.message("gems.inspection.deprecated.gem.quick.fix.replace.version", newGemVersion);
        } else {
            return RBundle.message("gems.inspection.deprecated.gem.quick.fix.replace.name.and.version", newGemName, newGemVersion);
        }
    }

    @NotNull
    public String getFamilyName() {
        return RBundle.message("gems.gems");
    }

    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
        final RCall call = (RCall) descriptor.getPsiElement();

        // The name is wrapped in single quotes and parsed with the call as context; a null result
        // leaves the call untouched.
        final RPsiElement newElement = RubyElementFactory.createElementFromText(call, "'" + newGemName + "'");
        if (newElement == null) return;

        final RListOfExpressions args = call.getCallArguments();
        // Without a first argument there is nothing to replace, so the fix stops before any
        // removal.
        final RPsiElement argument = args.getElement(0);
        if (argument == null) return;

        // remove everything after the first argument
        PsiElement element = argument.getNextSibling();
        // Siblings are gathered into a list before removal, so the walk follows the next-sibling
        // links of an unchanged tree.
        final List<PsiElement> elements = new ArrayList<>();
        while (element != null) {
            elements.add(element);
            element = element.getNextSibling();
        }

        // The removal call is skipped when the first argument was the last child.
        if (!elements.isEmpty()) {
            RubyPsiUtil.getInstance().removeElements(PsiUtilCore.toPsiElementArray(elements));
        }

        // With gem 'old', '1.0', x, the trailing comma, '1.0' and x are already gone here, leaving
        // gem 'new' after this replacement.
        psiUtil.replaceInParent(argument, newElement);

        if (newGemVersion != null) {
            final RPsiElement newVersionElement = RubyElementFactory.createElementFromText(call, "'" + newGemVersion + "'");
            // If the version text fails to parse, the name replacement above remains and no
            // version is added.
            if (newVersionElement == null) return;

            // The comma goes in first so the appended version becomes a second argument, giving
            // gem 'new', '2.0'.
            RubyPsiUtil.getInstance().addToEnd(args, RubyElementFactory.createComma(call));
            RubyPsiUtil.getInstance().addToEnd(args, newVersionElement);
        }
    }
}
