package org.jetbrains.plugins.ruby.erb.codeInsight;

import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * Text helpers for editing ERb files.
 */
public class ERbEditUtil {
  private ERbEditUtil() {
  }

  /**
   * The spaces and tabs that start the line holding the offset, so text put on a new line can line up with it.
   */
  @NotNull
  public static String getIndentAt(@NotNull final PsiFile file, final int offset) {
    final String text = file.getText();
    final int lineStart = text.lastIndexOf('\n', Math.min(offset, text.length()) - 1) + 1;
    int indentEnd = lineStart;
    while (indentEnd < text.length() && (text.charAt(indentEnd) == ' ' || text.charAt(indentEnd) == '\t')) {
      indentEnd++;
    }
    return text.substring(lineStart, indentEnd);
  }
}
