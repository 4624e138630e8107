package org.jetbrains.plugins.ruby.ruby.inspections.suppress;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

/**
 * Inspections are suppressed by a comment on the line before a statement, class or module:
 * "# noinspection RubyUnusedLocalVariableInspection, RubyQuotedStringsInspection" (short names), or
 * "# noinspection ALL".
 */
public class RubySuppressionUtil {
  @NonNls
  public static final String SUPPRESS_COMMENT_PREFIX = "# noinspection ";
  @NonNls
  public static final String ALL = "ALL";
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
   * @return the actions that suppress the inspection: for the statement, and all inspections for the class or module
   */
  @NotNull
  public static IntentionAction[] getSuppressActions(@NotNull final String id) {
    return new IntentionAction[]{new RubySuppressForStatementCommentFix(id), new RubySuppressAllForClassCommentFix()};
  }

  /**
   * @return whether a suppression comment before the element or before a statement, class or module around it lists
   * the id or ALL
   */
  public static boolean isSuppressedFor(@NotNull final PsiElement element, @NotNull final String id) {
    for (PsiElement current = element; current != null && !(current instanceof PsiFile) && !(current.getParent() instanceof PsiFile);
         current = current.getParent()) {
      final PsiComment comment = getSuppressionComment(current);
      if (comment != null) {
        final List<String> ids = Arrays.asList(getSuppressedIds(comment).split("\\s*,\\s*"));
        if (ids.contains(id) || ids.contains(ALL)) return true;
      }
    }
    return false;
  }

  /**
   * @return the suppression comment right before the element, or null; line ends between them are passed, and so is
   * the start of a parent that the element begins (a comment on a file's first line stands before its statements)
   */
  @Nullable
  public static PsiComment getSuppressionComment(@NotNull final PsiElement container) {
    PsiElement previous = container.getPrevSibling();
    PsiElement parent = container.getParent();
    while (true) {
      while (previous instanceof PsiWhiteSpace || previous != null && (previous.getTextLength() == 0 ||
                                                                       previous.getNode().getElementType() == RubyTokenTypes.tEOL)) {
        previous = previous.getPrevSibling();
      }
      if (previous != null || parent == null || parent instanceof PsiFile) break;
      previous = parent.getPrevSibling();
      parent = parent.getParent();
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
