/*
 * Rewrites a Ruby live template expanded in Ruby code inside an ERb file into ERb tag form. It
 * returns null for any other file or language at the caret.
 */
package org.jetbrains.plugins.ruby.erb.codeInsight;

import com.intellij.codeInsight.template.TemplateSubstitutor;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiUtilCore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.erb.psi.ERbFile;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

public class ErbTemplateSubstitutor implements TemplateSubstitutor {
    @Override
    @Nullable
    public TemplateImpl substituteTemplate(@NotNull PsiFile file, int caretOffset, @NotNull TemplateImpl template) {
        if (!(file instanceof ERbFile) || !PsiUtilCore.getLanguageAtOffset(file, caretOffset).isKindOf(RubyLanguage.INSTANCE)) {
            return null;
        }

        // Example: "each do |x|\n  $END$\nend" becomes "each do |x| %>\n  $END$\n<% end %>". The
        // `\\s*` drops the indentation before `end`.
        String text = template.getString()
                .replaceFirst("\n", " %>\n")
                .replaceAll("\n\\s*end", "\n<% end %>");
        // The edit is made on a copy, so the text of the passed template stays unchanged.
        TemplateImpl newTemplate = template.copy();
        newTemplate.setString(text);
        return newTemplate;
    }

}
