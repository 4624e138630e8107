/*
 * An editor intention that replaces a Ruby string or symbol literal, a template fragment, or a
 * selected piece of ERB text with a call to the translation helper t. Both isAvailable and invoke
 * start from findElement, which maps the caret or an exact selection to a PSI element. They then
 * branch on that element's language. Ruby literals go through i18nizeRubyElement. Template
 * elements and raw ERB selections go through i18nizeRange, which hands the key and a wrapping
 * Function to runI18nizeCommand. A key is the literal text with spaces and dots turned into
 * underscores, and no edit happens unless the module's dictionary yields at least one locale
 * entry.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.Language;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.HashMap;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.erb.psi.ERbFile;
import org.jetbrains.plugins.ruby.i18n.I18nTranslateCallType;
import org.jetbrains.plugins.ruby.i18n.I18nUtil;
import org.jetbrains.plugins.ruby.i18n.dictionary.I18nDictionary;
import org.jetbrains.plugins.ruby.i18n.locales.LocaleEntry;
import org.jetbrains.plugins.ruby.ruby.actions.ExecuteHelper;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyFileCallType;
import org.jetbrains.plugins.ruby.templates.TemplateIntegrationUtils;

public class I18nizeStringIntention implements IntentionAction {
  /**
   * Shared by getText and getFamilyName, so the menu entry and its family use the same label.
   */
  public static final String TEXT = RBundle.message("ruby.intentions.i18n");

  @Override
  @NotNull
  public String getText() {
    return TEXT;
  }

  @Override
  @NotNull
  public String getFamilyName() {
    return TEXT;
  }

  /**
   * With a selection, returns an element only when the selection spans exactly that one element;
   * otherwise it returns the leaf at the caret, which can be null.
   */
  @Nullable
  public static PsiElement findElement(PsiFile file, Editor editor) {
    final SelectionModel selectionModel = editor.getSelectionModel();
    if (selectionModel.hasSelection()) {
      int start = selectionModel.getSelectionStart();
      int end = selectionModel.getSelectionEnd();
      PsiElement e1 = file.findElementAt(start);
      // The selection end is exclusive, so end - 1 finds the last selected token; for a selection
      // 10..15 the probes are offsets 10 and 14.
      PsiElement e2 = file.findElementAt(end - 1);
      // Only Ruby tokens are lifted to their parent, so selecting a whole literal resolves to the
      // literal node; template tokens stay leaves.
      if (e1 != null && e1.getLanguage() == RubyLanguage.INSTANCE) e1 = e1.getParent();
      if (e2 != null && e2.getLanguage() == RubyLanguage.INSTANCE) e2 = e2.getParent();
      // Both probes must resolve to the same element, starting exactly at the selection start and
      // as long as the selection; a partial selection yields null.
      if (e1 == e2 && e1 != null && (start == e1.getTextRange().getStartOffset()) && end == start + e1.getTextLength()) {
        return e1;
      }
      return null;
    }
    return file.findElementAt(editor.getCaretModel().getOffset());
  }

  @Override
  public boolean isAvailable(@NotNull final Project project, final Editor editor, final PsiFile file) {
    if (file == null) {
      return false;
    }

    final Module module = ModuleUtilCore.findModuleForPsiElement(file);

    PsiElement element = findElement(file, editor);
    // Only an empty literal is rejected here; a null text (no literal, or an interpolated one)
    // still falls through to the context checks below.
    final String text = getLiteralText(findStringElement(element));
    if (text != null && text.isEmpty()) {
      return false;
    }
    final RCall topCall = PsiTreeUtil.getTopmostParentOfType(element, RCall.class);
    // Nothing is offered anywhere inside an outermost call whose call type is a RubyFileCallType.
    if (topCall != null && topCall.getCallType() instanceof RubyFileCallType) {
      return false;
    }
    final Language elementLanguage = element != null ? element.getLanguage() : null;

    final boolean available = I18nUtil.isI18nSupportEnabled(module);
    final RExpression expression
                      = (RExpression)PsiTreeUtil.getNonStrictParentOfType(element, RSymbol.class, RStringLiteral.class);
    final RCall expressionCall;

    // The assignment to expressionCall is evaluated only if all earlier conjuncts hold; a literal
    // that is already an argument of a translate call is excluded.
    final boolean rubyContext = available && element != null
                                && elementLanguage == RubyLanguage.INSTANCE
                                && expression != null
                                && !(((expressionCall = RCallNavigator.getByRArgument(expression)) != null
                                      && expressionCall.getCallType() instanceof I18nTranslateCallType));

    // Template elements qualify only when the template integration also reports a range to
    // rewrite, which invoke relies on.
    final boolean templateContext =
      available && element != null &&
      TemplateIntegrationUtils.getInstance().getTemplateLanguage(elementLanguage) != null &&
      TemplateIntegrationUtils.getInstance().getRangeToApplyI18n(element) != null;

    // Because && binds tighter than ||, the last alternative is "support disabled and the file is
    // ERB", which offers the action even without a usable element.
    return rubyContext || templateContext || !available && file instanceof ERbFile;
  }

  @Override
  public void invoke(@NotNull final Project project, final Editor editor, final PsiFile file) throws IncorrectOperationException {
    assert file != null;
    final Module module = ModuleUtilCore.findModuleForPsiElement(file);

    // Mirrors the three branches of isAvailable; with support disabled, only ERB files get the
    // plain selection rewrite.
    if (I18nUtil.isI18nSupportEnabled(module)) {
      PsiElement element = findElement(file, editor);
      if (element == null) {
        return;
      }

      Language templateLanguage = element.getLanguage();
      if (templateLanguage == RubyLanguage.INSTANCE) {
        i18nizeRubyElement(project, file, module, element);
      }
      else if (TemplateIntegrationUtils.getInstance().getTemplateLanguage(templateLanguage) != null) {
        i18nizeTemplateElement(project, editor, module, element);
      }
    }
    else if (file instanceof ERbFile) {
      i18nizeSelection(project, editor, module);
    }
  }

  /**
   * Returns null for strings with #{} substitutions; for symbols, :"a#{b}" yields null while plain
   * symbols yield their value.
   */
  @Nullable
  private static String getLiteralText(PsiElement e) {
    if (e instanceof RStringLiteral) {
      final RStringLiteral l = (RStringLiteral)e;
      if (l.hasExpressionSubstitutions()) {
        return null;
      }
      return l.getContent();
    }
    else if (e instanceof RSymbol) {
      final PsiElement element = ((RSymbol)e).getContent();
      if (!(element instanceof RStringLiteral && ((RStringLiteral)element).hasExpressionSubstitutions())) {
        return ((RSymbol)e).getValue();
      }
    }
    return null;
  }

  /**
   * Without a selection nothing happens; "Hello world." becomes the key Hello_world_ and is
   * written as t('Hello_world_').
   */
  private static void i18nizeSelection(final Project project, Editor editor, Module module) {
    SelectionModel model = editor.getSelectionModel();
    if (!model.hasSelection()) {
      return;
    }
    int startOffset = model.getSelectionStart();
    int finishOffset = model.getSelectionEnd();
    final String text = editor.getDocument().getText(new TextRange(startOffset, finishOffset));
    i18nizeRange(project, editor, module, startOffset, finishOffset, text, new Function<String, String>() {
      public String fun(String s) {
        return "t('" + s + "')";
      }
    });
  }

  /**
   * The key comes from the element's own text, but the span replaced is the range the template
   * integration returns, which may be wider.
   */
  private static void i18nizeTemplateElement(final Project project, Editor editor, Module module, PsiElement element) {
    if (element == null) {
      return;
    }
    TextRange range = TemplateIntegrationUtils.getInstance().getRangeToApplyI18n(element);
    if (range == null) {
      return;
    }
    int elementStart = element.getTextOffset();

    String text = editor.getDocument().getText(new TextRange(elementStart, elementStart + element.getTextLength()));
    i18nizeRange(project, editor, module, range.getStartOffset(), range.getEndOffset(), text, new Function<String, String>() {
      public String fun(String s) {
        return "<%= t('" + s + "') %>";
      }
    });
  }

  /**
   * Replaces the whole literal, quotes included; for example 'Sign up' becomes t(:Sign_up).
   */
  private static void i18nizeRubyElement(final Project project,
                                         final PsiFile file,
                                         final Module module,
                                         PsiElement element) {
    final PsiElement stringLiteralExpression = findStringElement(element);
    if (stringLiteralExpression == null) {
      return;
    }
    final RCall call;
    // An argument of an existing translate call is left untouched, matching the check in
    // isAvailable.
    if ((call = RCallNavigator.getByRArgument(stringLiteralExpression)) != null &&
        call.getCallType() instanceof I18nTranslateCallType) {
      return;
    }
    final String text = getLiteralText(stringLiteralExpression);
    if (text == null) {
      return;
    }

    final I18nDictionary dictionary = I18nUtil.getDictionary(module);
    // Here the locale map only decides whether any locale exists; its entries are not used for the
    // edit.
    final Map<String, LocaleEntry> locales = new HashMap<String, LocaleEntry>();
    ExecuteHelper.runInEdit(new Runnable() {
      public void run() {
        // Entries with the same presentable name overwrite each other, so the map holds one entry
        // per name.
        for (LocaleEntry localeEntry : dictionary.getAllLocaleEntries()) {
          locales.put(localeEntry.getLocaleEntryPresentableName(), localeEntry);
        }
        if (locales.isEmpty()) {
          return;
        }
        final String key = text.replace(' ', '_').replace('.', '_');
        ExecuteHelper.runAsCommandInWriteAction(project, "I18nize plain text", new Runnable() {
          public void run() {
            // The document and the literal's range are read inside the command, at the moment the
            // edit is applied.
            final Document document = PsiDocumentManager.getInstance(project).getDocument(file);
            if (document == null) {
              return;
            }
            final TextRange range = stringLiteralExpression.getTextRange();
            document.replaceString(range.getStartOffset(), range.getEndOffset(), "t(:" + key + ")");
          }
        });
      }
    });
  }

  /**
   * Returns the element itself when it is a symbol or string literal, else its nearest enclosing
   * one, or null when there is none.
   */
  private static PsiElement findStringElement(PsiElement element) {
    if (element instanceof RSymbol || element instanceof RStringLiteral) {
      return element;
    }
    else {
      return PsiTreeUtil.getParentOfType(element, RSymbol.class, RStringLiteral.class);
    }
  }


  private static void i18nizeRange(final Project project,
                                   final Editor editor,
                                   Module module,
                                   final int startOffset,
                                   final int endOffset,
                                   final String text,
                                   final Function<String, String> fun) {
    final I18nDictionary dictionary = I18nUtil.getDictionary(module);
    final Map<String, LocaleEntry> locales = new HashMap<String, LocaleEntry>();
    // Map iteration order is unspecified, so the locale picked below is whichever key the HashMap
    // yields first.
    for (LocaleEntry localeEntry : dictionary.getAllLocaleEntries()) {
      locales.put(localeEntry.getLocaleEntryPresentableName(), localeEntry);
    }

    // Test mode skips the deferred step, applies the edit immediately with the fixed key "Test",
    // and assumes at least one locale entry exists.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      runI18nizeCommand(locales.keySet().iterator().next(), "Test", "Test", project, editor, startOffset, endOffset, fun, locales);
      return;
    }

    ExecuteHelper.runInEdit(new Runnable() {
      public void run() {
        // With no locale entries the range is left unchanged.
        if (locales.isEmpty()) {
          return;
        }
        final String localeName = locales.keySet().iterator().next();
        final String key = text.replace(' ', '_').replace('.', '_');
        runI18nizeCommand(localeName, key, text, project, editor, startOffset, endOffset, fun, locales);
      }
    });
  }

  /**
   * Applies fun to substitute and writes the result over startOffset..endOffset. The command is
   * skipped if presentationName has no entry in locales.
   */
  static void runI18nizeCommand(final String presentationName,
                                final String substitute,
                                final String familyName,
                                final Project project,
                                final Editor editor,
                                final int startOffset,
                                final int endOffset,
                                final Function<String, String> fun,
                                final Map<String, LocaleEntry> locales) {
    ExecuteHelper.runAsCommandInWriteAction(project, "I18nize plain text", new Runnable() {
      public void run() {
        final LocaleEntry entry = locales.get(presentationName);
        if (entry == null) {
          return;
        }
        final String replacement = fun.fun(substitute);
        editor.getDocument().replaceString(startOffset, endOffset, replacement);
        // Puts the caret just after the inserted call; with start 20 and replacement t('Hi') of
        // length 7, the caret lands at 27.
        editor.getCaretModel().moveToOffset(startOffset + replacement.length());
        // The old selection no longer matches the rewritten text, so it is cleared.
        editor.getSelectionModel().removeSelection();
      }
    });
  }

  /**
   * Tells the platform to start invoke inside a write action.
   */
  @Override
  public boolean startInWriteAction() {
    return true;
  }

}
