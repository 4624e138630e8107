package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;

import org.jetbrains.annotations.NotNull;

/**
 * One Sprockets directive line of a comment, e.g. "//= require jquery". The ranges are relative to
 * the start of the comment.
 */
public class SprocketsComment {
  @NotNull private final PsiComment comment;
  @NotNull private final String directive;
  @NotNull private final TextRange directiveRange;
  @NotNull private final TextRange argumentsRange;

  public SprocketsComment(@NotNull final PsiComment comment,
                          @NotNull final TextRange directiveRange,
                          @NotNull final TextRange argumentsRange) {
    this.comment = comment;
    this.directiveRange = directiveRange;
    this.argumentsRange = argumentsRange;
    directive = directiveRange.substring(comment.getText());
  }

  /**
   * The directive keyword, e.g. "require_tree".
   */
  @NotNull
  public String getDirective() {
    return directive;
  }

  @NotNull
  public TextRange getDirectiveRange() {
    return directiveRange;
  }

  @NotNull
  public TextRange getArgumentsRange() {
    return argumentsRange;
  }

  /**
   * The comment the directive line is in.
   */
  @NotNull
  public PsiComment getComment() {
    return comment;
  }
}
