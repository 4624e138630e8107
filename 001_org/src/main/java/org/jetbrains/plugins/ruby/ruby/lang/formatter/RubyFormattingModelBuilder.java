/*
 * Creates the formatting model of a file from the file's root node, whatever element inside the
 * file is passed in. Formatting uses the common Ruby settings.
 */
package org.jetbrains.plugins.ruby.ruby.lang.formatter;

import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.formatting.FormattingModelProvider;
import com.intellij.formatting.Indent;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

/**
 * The formatting model of Ruby files: the blocks of the whole file, from its root node.
 */
public class RubyFormattingModelBuilder implements FormattingModelBuilder {
  @NotNull
  public FormattingModel createModel(@NotNull final PsiElement element, @NotNull final CodeStyleSettings settings) {
    final PsiFile file = element.getContainingFile();
    // The root block has no parent, alignment or wrap, and has an absolute zero indent, so
    // top-level code starts at column zero.
    final RubyBlock root = new RubyBlock(file.getNode(), null, null, Indent.getAbsoluteNoneIndent(), null,
                                         settings.getCommonSettings(RubyLanguage.INSTANCE));
    return FormattingModelProvider.createFormattingModelForPsiFile(file, root, settings);
  }
}
