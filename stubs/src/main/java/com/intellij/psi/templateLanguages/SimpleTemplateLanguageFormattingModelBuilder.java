// Stand-in of the host platform: the formatting model of template files whose data language has no formatter of
// its own here: the whole file is one block, so the formatter leaves its text as it is.
package com.intellij.psi.templateLanguages;

import com.intellij.formatting.Block;
import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.formatting.FormattingModelProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.common.AbstractBlock;

import java.util.Collections;
import java.util.List;

public class SimpleTemplateLanguageFormattingModelBuilder implements FormattingModelBuilder {
    @Override
    public FormattingModel createModel(PsiElement element, CodeStyleSettings settings) {
        final PsiFile file = element.getContainingFile();
        final Block root = new AbstractBlock(file.getNode(), null, null) {
            @Override
            protected List<Block> buildChildren() {
                return Collections.emptyList();
            }

            @Override
            public com.intellij.formatting.Spacing getSpacing(Block child1, Block child2) {
                return null;
            }

            @Override
            public boolean isLeaf() {
                return true;
            }
        };
        return FormattingModelProvider.createFormattingModelForPsiFile(file, root, settings);
    }
}
