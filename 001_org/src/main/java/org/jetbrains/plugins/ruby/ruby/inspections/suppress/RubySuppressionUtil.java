package org.jetbrains.plugins.ruby.ruby.inspections.suppress;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

/**
 * Inspections are suppressed by a comment on the line before a statement, class or module:
 * "# noinspection RubyUnusedLocalVariable, RubyQuotedStrings", or "# noinspection ALL".
 */
public class RubySuppressionUtil {
  @NonNls
  public static final String SUPPRESS_COMMENT_PREFIX = "# noinspection ";
  private static final Pattern SUPPRESS_PATTERN = Pattern.compile("#\\s*noinspection\\s+(.*)");

  private RubySuppressionUtil() {
  }

  /**
   * @return the statement around the element that a suppression comment can stand before
   */
  @Nullable
  public static PsiElement findEnclosingSuppressibleStatement(@Nullable final PsiElement context) {
    return RubyPsiUtil.getInstance().getStatement(context);
  }

  /**
   * @return the suppression comment right before the element, or null
   */
  @Nullable
  public static PsiComment getSuppressionComment(@NotNull final PsiElement container) {
    PsiElement previous = container.getPrevSibling();
    while (previous instanceof PsiWhiteSpace || previous != null && previous.getTextLength() == 0) {
      previous = previous.getPrevSibling();
    }
    if (previous instanceof PsiComment && getSuppressedIds((PsiComment)previous) != null) {
      return (PsiComment)previous;
    }
    return null;
  }

  /**
   * @return the ids the comment lists, as written after "noinspection", or null if it is no
   * suppression comment
   */
  @Nullable
  public static String getSuppressedIds(@NotNull final PsiComment comment) {
    final Matcher matcher = SUPPRESS_PATTERN.matcher(comment.getText().trim());
    return matcher.matches() ? matcher.group(1).trim() : null;
  }
}
