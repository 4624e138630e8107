/*
 * Offers YARD tag names in basic completion inside Ruby comments that YARDUtil accepts as YARD
 * method comments. The constructor registers one provider for Ruby-language elements that also
 * pass the filter. The provider lexes the comment's text and offers the four tag names only when
 * findToken gives at most 3 for the caret's offset. When an '@' sits right before the typed
 * prefix, the '@' becomes part of the prefix.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.filters.ElementFilter;
import com.intellij.psi.filters.position.FilterPattern;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rdoc.RDocTokenTypes;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDUtil;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

/**
 * Provides completion of YARD tags in method comments.
 */
public class YARDCompletionContributor extends CompletionContributor implements RDocTokenTypes {
  /**
   * A single static filter serves every contributor instance; the filter keeps no state.
   */
  private static final FilterPattern yardFilterPattern = new FilterPattern(new YardCompletionFilter());

  public YARDCompletionContributor() {
    registerCompletion();
  }

  /**
   * Empty override, so the completion context is left as the platform sets it.
   */
  @Override
  public void beforeCompletion(@NotNull CompletionInitializationContext context) {
  }

  /** A filter for yard comments of method. */
  private static class YardCompletionFilter implements ElementFilter {

    public boolean isAcceptable(Object o, PsiElement psiElement) {
      return YARDUtil.isYARDMethodComment(psiElement);
    }

    /**
     * Every class passes, so only isAcceptable narrows the matches.
     */
    public boolean isClassAcceptable(Class aClass) {
      return true;
    }
  }

  private void registerCompletion() {
    PsiElementPattern.Capture<PsiElement> place = PlatformPatterns.psiElement().withLanguage(RubyLanguage.INSTANCE);
    // The raw ElementPattern cast lets the combined pattern be passed to extend.
    extend(CompletionType.BASIC, (ElementPattern) place.and(yardFilterPattern),
           new CompletionProvider<CompletionParameters>() {
             protected void addCompletions(@NotNull CompletionParameters parameters,
                                           ProcessingContext context,
                                           @NotNull CompletionResultSet resultSet) {
               PsiElement originalPosition = parameters.getOriginalPosition();
               // No element at the original position means nothing is offered.
               if (originalPosition == null) {
                 return;
               }
               // Turns the caret's document offset into an offset inside the comment's text, e.g.
               // a caret at 110 in a comment starting at 104 gives 6.
               int offsetInElement = parameters.getOffset() - originalPosition.getTextOffset();
               String text = originalPosition.getText();
               // The whole comment text is lexed, and findToken locates the caret's offset in it;
               // larger results offer nothing.
               if (YARDUtil.findToken(YARDUtil.getLexerInfo(text), offsetInElement) <= 3) {
                 // include a preceding '@' in the prefix
                 String s = resultSet.getPrefixMatcher().getPrefix();
                 // The index counts back from the caret: for "# @par" with the caret after it and
                 // prefix "par" it is 6-3-1=2, which is the '@'.
                 if (StringUtil.isChar(text, offsetInElement - s.length() - 1, '@')) {
                   // The new result set matches against the typed text including the '@'.
                   resultSet =
                   resultSet.withPrefixMatcher(resultSet.getPrefixMatcher().cloneWithPrefix("@" + s));
                 }
                 // Item text comes from the token types' toString, and only these four tags are
                 // offered.
                 resultSet.addElement(LookupElementBuilder.create(PARAM.toString()));
                 resultSet.addElement(LookupElementBuilder.create(RETURN.toString()));
                 resultSet.addElement(LookupElementBuilder.create(RAISE.toString()));
                 resultSet.addElement(LookupElementBuilder.create(DEPRECATED.toString()));
               }
             }
           }
    );
  }
}
