package org.jetbrains.plugins.ruby.ruby.actions.intention;

import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

/**
 * What the Ruby intentions share.
 */
public class RubyIntentionUtil {
  private RubyIntentionUtil() {
  }

  /**
   * Intentions are offered in files that hold Ruby code (a Ruby file, or a template with Ruby in
   * it) and that may be changed.
   */
  public static boolean isAvailable(@Nullable final PsiFile file) {
    return file != null && file.isWritable() && file.getViewProvider().getLanguages().contains(RubyLanguage.INSTANCE);
  }
}
