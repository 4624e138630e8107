package org.jetbrains.plugins.ruby.templates;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;

/**
 * A template language with embedded Ruby code (HAML, Slim), registered at the extension point
 * {@link TemplateIntegrationUtils#EP_NAME}: what its files look like to the Ruby parser and editor.
 */
public interface TemplateIntegration {
  /**
   * @return the template's own tokens, which stand outside the Ruby code
   */
  @NotNull
  List<IElementType> getOuterElements();

  /**
   * @return tokens after which a Ruby statement goes on in the template's next line
   */
  @NotNull
  List<IElementType> getContinuationElements();

  /**
   * @return tokens that end a Ruby block in the template, as "end" does in Ruby
   */
  @NotNull
  List<IElementType> getEndElements();

  boolean isTemplateFile(@NotNull PsiFile file);

  @NotNull
  FileType getFileType();

  @Nullable
  FileType getFileType(@NotNull TemplateIntegrationUtils.TemplateLang language);

  @NotNull
  TemplateIntegrationUtils.TemplateLang getTemplateLanguage();

  @NotNull
  Language getLanguage();

  /**
   * @return whether this template can insert Ruby statements into the file
   */
  boolean canModifyPsiInsert(@NotNull FileViewProvider viewProvider);

  @Nullable
  PsiElement addRubyStatement(@NotNull FileViewProvider viewProvider,
                              @NotNull RCompoundStatement compoundStatement,
                              @NotNull PsiElement whatAddBefore,
                              @NotNull PsiElement anchorBefore,
                              boolean toBefore);

  /**
   * @return whether the hash must not be inspected, as template attribute hashes
   */
  boolean shouldNotInspectHash(@Nullable RAssocList list);

  @Nullable
  TextRange getRangeToApplyI18n(@NotNull PsiElement element);
}
