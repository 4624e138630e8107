package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyCompletionGrouping;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;

/**
 * Completion items of parameter definitions.
 */
public class ParamDefImplUtil {
  private ParamDefImplUtil() {
  }

  @NotNull
  public static LookupElement createSimpleLookupItem(@NotNull final String text, @NotNull final LookupItemType type,
                                                     @NotNull final RPsiElement element, @Nullable final Icon icon) {
    return createSimpleLookupItem(text, null, type, element, icon);
  }

  /**
   * A value written as the type asks: a symbol as :text, a string as 'text'. Inside a symbol or a
   * string that is being typed the colon or quotes are there already, so the text is given bare.
   */
  @NotNull
  public static LookupElement createSimpleLookupItem(@NotNull final String text, @Nullable final String hint,
                                                     @NotNull final LookupItemType type,
                                                     @NotNull final RPsiElement element, @Nullable final Icon icon) {
    final String lookupString;
    if (type == LookupItemType.Symbol) {
      lookupString = element instanceof RSymbol ? text : ":" + text;
    } else {
      lookupString = element instanceof RBaseString ? text : "'" + text + "'";
    }
    return createLookupElement(lookupString, hint, element, icon, null, RubyCompletionGrouping.GENERAL);
  }

  @NotNull
  public static LookupElement createLookupElement(@NotNull final String lookupString, @Nullable final String hint,
                                                  @NotNull final RPsiElement element, @Nullable final Icon icon,
                                                  @Nullable final InsertHandler<LookupElement> insertHandler,
                                                  @NotNull final RubyCompletionGrouping grouping) {
    LookupElementBuilder builder = LookupElementBuilder.create(lookupString).withIcon(icon).withTypeText(hint);
    if (insertHandler != null) builder = builder.withInsertHandler(insertHandler);
    return PrioritizedLookupElement.withGrouping(builder, grouping.getValue());
  }
}
