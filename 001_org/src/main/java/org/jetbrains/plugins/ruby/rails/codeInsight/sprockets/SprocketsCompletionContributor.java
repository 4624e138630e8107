/*
 * Offers the Sprockets directive keywords as basic completion inside comments. A filter accepts
 * PsiComment elements whose text has at least one line that matches SPROCKET_COMMENT. The provider
 * then finds the line holding the caret, checks that this line matches, and adds every keyword
 * unless the caret sits past the whitespace after the typed keyword.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.filters.ElementFilter;
import com.intellij.psi.filters.position.FilterPattern;
import com.intellij.util.ProcessingContext;

import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;

/**
 * Sprocket directive comments completion.
 */
public class SprocketsCompletionContributor extends CompletionContributor {
  /**
   * One shared pattern instance, because the filter holds no state.
   */
  private static final FilterPattern commentFilterPattern = new FilterPattern(new SprocketsCompletionFilter());

  public SprocketsCompletionContributor() {
    registerDirectiveCompletion();
  }

  /**
   * Splits on newlines and matches each line whole, so a multi-line block comment qualifies if any
   * single line is a directive.
   */
  private static boolean containsSprocketComment(PsiElement element) {
    String[] lines = element.getText().split("\n");
    for(String line : lines) {
      if(SprocketsConstants.SPROCKET_COMMENT.matcher(line).matches()) {
        return true;
      }
    }
    return false;
  }

  private void registerDirectiveCompletion() {
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().and(commentFilterPattern), new SprocketDirectiveCompletionProvider());
  }

  private static class SprocketDirectiveCompletionProvider extends CompletionProvider<CompletionParameters> {
    protected void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet result) {
      PsiElement psiElement = parameters.getPosition();
      String[] lines = psiElement.getText().split("\n");
      // Offset of the caret relative to the start of the element's text.
      int position = parameters.getOffset() - psiElement.getTextOffset();
      int line = 0, posInLine = 0, lineStart = 0;
      // Walks the lines, counting one character for each newline, until the caret falls on the
      // current line. For text "a\nbc" and position 3: 0+1+1=2<3 moves lineStart to 2 and line to
      // 1; then 2+2+1=5 is not below 3, so posInLine is 1.
      while (lineStart + lines[line].length() + 1 < position) { //adding new line char
        lineStart += lines[line].length() + 1; //adding new line char
        line++;
      }
      posInLine = position - lineStart;
      String lineToComplete = lines[line];
      assert lineToComplete != null;
      Matcher matcher = SprocketsConstants.SPROCKET_COMMENT.matcher(lineToComplete);
      // Completion is offered only when the caret line is itself a complete directive line.
      if (!matcher.matches()) return;
      int keywordAndWhitespaceGroupStart = matcher.start(SprocketsConstants.KEYWORD_AND_WHITESPACES_GROUP);
      int whitespacesGroupStart = matcher.start(SprocketsConstants.WHITESPACES_GROUP);
      // For "//= require foo" the whitespace group starts at 11. A caret at 11, the end of the
      // keyword, gets completion; a caret at 12 or beyond returns with nothing.
      if (posInLine > whitespacesGroupStart && whitespacesGroupStart != keywordAndWhitespaceGroupStart) return;
      for (String keyword : SprocketsConstants.KEYWORDS) {
        result.addElement(LookupElementBuilder.create(keyword));
      }
    }
  }


  private static class SprocketsCompletionFilter implements ElementFilter {

    public boolean isAcceptable(Object element, PsiElement context) {
      return containsSprocketComment(context);
    }

    public boolean isClassAcceptable(Class hintClass) {
      return PsiComment.class.isAssignableFrom(hintClass);
    }
  }
}
