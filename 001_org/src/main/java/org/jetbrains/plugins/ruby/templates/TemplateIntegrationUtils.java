package org.jetbrains.plugins.ruby.templates;

import com.intellij.lang.Language;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.containers.hash.HashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;

/**
 * Each query reads the registered TemplateIntegration extensions again, so results follow the
 * current registrations and nothing is cached.
 */
public final class TemplateIntegrationUtils {

  /**
   * The holder class is loaded on the first getInstance call, so the instance is created lazily,
   * once per class loader.
   */
  private static class SingletonHolder {
    private static final TemplateIntegrationUtils instance = new TemplateIntegrationUtils();
  }

  private TemplateIntegrationUtils() {

  }

  public static TemplateIntegrationUtils getInstance() {
    return SingletonHolder.instance;
  }

  @NonNls public static final ExtensionPointName<TemplateIntegration> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.templates.integration");

  /**
   *  Get computed outer elements needed for this file type.
   *
   * @param types initial outer elements
   * @return new set of token of outer elements
   */
  @SuppressWarnings("unchecked")
  public TokenSet computeOuterElements(IElementType... types) {
    // The caller's types come first, then each extension's elements in registration order.
    // Duplicates are passed on to TokenSet.create unchanged.
    final List<IElementType> elements = new ArrayList<IElementType>(Arrays.asList(types));
    for (final TemplateIntegration template : Extensions.getExtensions(EP_NAME)) {
      elements.addAll(template.getOuterElements());
    }
    return TokenSet.create(elements.toArray(new IElementType[elements.size()]));
  }

  /**
   * Computed continuation elements.
   *
   * @param types initial continuation elements
   * @return new set of token of continuation elements
   */
  @SuppressWarnings("unchecked")
  public TokenSet computeContinuationElements(IElementType... types) {
    final List<IElementType> elements = new ArrayList<IElementType>(Arrays.asList(types));
    for (final TemplateIntegration template : Extensions.getExtensions(EP_NAME)) {
      elements.addAll(template.getContinuationElements());
    }
    return TokenSet.create(elements.toArray(new IElementType[elements.size()]));
  }

  /**
   * Get all tokens which may close template. May be empty for some case.
   *
   * @return Token set
   */
  @SuppressWarnings("unchecked")
  public TokenSet getEndTokens() {
    // With no registered integrations the result is an empty TokenSet.
    List<IElementType> end = new ArrayList<IElementType>();
    for (final TemplateIntegration template : Extensions.getExtensions(EP_NAME)) {
      end.addAll(template.getEndElements());
    }
    return TokenSet.create(end.toArray(new IElementType[end.size()]));
  }

  /**
   * Check, that file contains in any template extension.
   *
   * @param file Event file.
   * @return true, if it is template file.
   */
  public boolean isTemplateFile(@Nullable PsiFile file) {
    if (file == null) {
      return false;
    }
    // True as soon as one integration claims the file. Null yields false without asking any.
    for (final TemplateIntegration template : Extensions.getExtensions(EP_NAME)) {
      if (template.isTemplateFile(file)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Check, that {@code fileType} is template file type.
   *
   * @param fileType File type
   * @return true, if it's template type, false otherwise
   */
  public boolean isTemplateFile(@Nullable FileType fileType) {
    if (fileType == null) {
      return false;
    }
    for (final TemplateIntegration template : Extensions.getExtensions(EP_NAME)) {
      // Only each integration's primary file type is compared, by equals.
      if (template.getFileType().equals(fileType)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Insert into template code some ruby programm items.
   *
   * @param viewProvider FileViewProvider
   * @param compoundStatement tree to insert
   * @param whatAddBefore what insert
   * @param anchorBefore after what insert
   * @param toBefore after or before
   */
  @Nullable
  public PsiElement addRubyStatement(@NotNull FileViewProvider viewProvider,
                                     @NotNull RCompoundStatement compoundStatement,
                                     @NotNull PsiElement whatAddBefore,
                                     @NotNull PsiElement anchorBefore,
                                     boolean toBefore) {
    // Only the first integration that accepts the view provider performs the insert; later ones
    // are never asked. Null means no integration accepted it, or the accepting one returned null.
    for (final TemplateIntegration template : Extensions.getExtensions(EP_NAME)) {
      if (template.canModifyPsiInsert(viewProvider)) {    // can modify some template
        return template.addRubyStatement(viewProvider, compoundStatement, whatAddBefore, anchorBefore, toBefore);
      }
    }
    return null;  // can't modify
  }

  @Nullable
  public FileType getFileType(@NotNull TemplateLang language) {
    // The first non-null file type in registration order wins.
    for (final TemplateIntegration template : Extensions.getExtensions(EP_NAME)) {
      FileType fileType = template.getFileType(language);
      if (fileType != null) {
        return fileType;
      }
    }
    return null;
  }

  /**
   * Test, whether any template integration says the association list must not be inspected.
   *
   * @see TemplateIntegration#shouldNotInspectHash
   * @param list Expressions list
   * @return true, if the list must not be inspected
   */
  public boolean shouldNotInspectHash(@Nullable RAssocList list) {
    // A null list is passed on to every integration unchanged. One true result is enough.
    for (final TemplateIntegration template : Extensions.getExtensions(EP_NAME)) {
      if (template.shouldNotInspectHash(list)) {
        return true;
      }
    }
    return false;
  }

  public FileType[] allKnownFileTypes(FileType... others) {
    // The set drops file types reported twice. The array order follows the hash set, not the
    // argument or registration order.
    Set<FileType> types = new HashSet<FileType>();
    types.addAll(Arrays.asList(others));
    for (final TemplateIntegration template : Extensions.getExtensions(EP_NAME)) {
      types.add(template.getFileType());
    }
    return types.toArray(new FileType[types.size()]);
  }

  @Nullable
  public TemplateLang getTemplateLanguageByExtension(@Nullable String extension) {
    if (extension == null) {
      return null;
    }
    for (final TemplateIntegration template : Extensions.getExtensions(EP_NAME)) {
      // Needs an exact match with the default extension; getTemplateLanguageByName uses a suffix
      // match instead.
      if (extension.equals(template.getFileType().getDefaultExtension())) {
        return template.getTemplateLanguage();
      }
    }
    return null;
  }

  @Nullable
  public TemplateLang getTemplateLanguageByName(@Nullable String fileName) {
    if (fileName == null) {
      return null;
    }
    for (final TemplateIntegration template : Extensions.getExtensions(EP_NAME)) {
      // Suffix match: a name such as "index.html.haml" matches an integration whose default
      // extension is "haml". When several suffixes match, the first registered integration wins.
      if (fileName.endsWith(template.getFileType().getDefaultExtension())) {
        return template.getTemplateLanguage();
      }
    }
    return null;
  }

  @Nullable
  public TemplateLang getTemplateLanguage(@Nullable Language language) {
    if (language == null) {
      return null;
    }
    for (final TemplateIntegration template : Extensions.getExtensions(EP_NAME)) {
      if (language.equals(template.getLanguage())) {
        return template.getTemplateLanguage();
      }
    }
    return null;
  }

  // todo: need more accurate method name
  public TextRange getRangeToApplyI18n(@Nullable PsiElement element) {
    if (element == null) {
      return null;
    }
    // The first integration returning a non-null range decides.
    for (final TemplateIntegration template : Extensions.getExtensions(EP_NAME)) {
      TextRange range = template.getRangeToApplyI18n(element);
      if (range != null) {
        return range;
      }
    }
    return null;
  }

  public enum TemplateLang {
    HAML, SLIM
  }

}
