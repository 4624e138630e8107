/*
 * Colours Sprockets directives inside comments of files that SprocketsUtil treats as
 * Sprockets-enabled. Each directive's name is given method-name attributes and its argument is
 * given simple-string attributes.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.highlighter.RubyHighlighter;

public class SprocketsHighlightingAnnotator implements Annotator {
  public void annotate(@NotNull final PsiElement element,
                       @NotNull final AnnotationHolder holder) {
    if (!(element instanceof PsiComment) || !SprocketsUtil.isSprocketsSupportedFile(element.getContainingFile())) {
      return;
    }

    // Ranges from SprocketsComment are relative to the comment's start, so they are shifted by
    // this offset to get file positions.
    final int commentStartOffset = element.getTextRange().getStartOffset();

    Processor<SprocketsComment> processor = new Processor<SprocketsComment>() {
      public boolean process(SprocketsComment sprocketsComment) {
        TextRange directiveRange = sprocketsComment.getDirectiveRange();
        // Empty ranges are skipped so that no zero-length annotation is created, for example when
        // a directive has no argument.
        if (!directiveRange.isEmpty()) {
          holder.createInfoAnnotation(directiveRange.shiftRight(commentStartOffset), null).setTextAttributes(RubyHighlighter.METHOD_NAME);
        }
        TextRange argumentsRange = sprocketsComment.getArgumentsRange();
        if (!argumentsRange.isEmpty()) {
          holder.createInfoAnnotation(argumentsRange.shiftRight(commentStartOffset), null).setTextAttributes(RubyHighlighter.SIMPLE_STRING);
        }
        // Returning true lets processSprocketComments continue to the next directive in the
        // comment.
        return true;
      }
    };

    SprocketsUtil.processSprocketComments((PsiComment)element, processor);
  }
}
