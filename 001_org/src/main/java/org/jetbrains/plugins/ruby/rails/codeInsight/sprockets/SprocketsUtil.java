package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiFile;
import com.intellij.util.Processor;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sprockets directives in the comments of asset files.
 */
public class SprocketsUtil {
  /**
   * Asset files whose comments Sprockets reads, by extension; "application.js.erb" counts as
   * "js".
   */
  @NonNls private static final List<String> SUPPORTED_EXTENSIONS = Arrays.asList("js", "coffee", "css", "scss", "sass", "less");
  @NonNls private static final String ERB_EXTENSION = ".erb";

  private SprocketsUtil() {
  }

  public static boolean isSprocketsSupportedFile(@Nullable final PsiFile file) {
    if (file == null || file.getName() == null) return false;
    String name = file.getName().toLowerCase(Locale.ENGLISH);
    if (name.endsWith(ERB_EXTENSION)) {
      name = name.substring(0, name.length() - ERB_EXTENSION.length());
    }
    final int dot = name.lastIndexOf('.');
    return dot >= 0 && SUPPORTED_EXTENSIONS.contains(name.substring(dot + 1));
  }

  /**
   * Hands each directive line of the comment to the processor, in order, until it returns false.
   */
  public static void processSprocketComments(@NotNull final PsiComment comment,
                                             @NotNull final Processor<SprocketsComment> processor) {
    final String text = comment.getText();
    int lineStart = 0;
    while (lineStart <= text.length()) {
      int lineEnd = text.indexOf('\n', lineStart);
      if (lineEnd < 0) lineEnd = text.length();
      final Matcher matcher = SprocketsConstants.SPROCKET_COMMENT.matcher(text.substring(lineStart, lineEnd));
      if (matcher.matches()) {
        final TextRange directiveRange = new TextRange(lineStart + matcher.start(SprocketsConstants.KEYWORD_GROUP),
                                                       lineStart + matcher.end(SprocketsConstants.KEYWORD_GROUP));
        final TextRange argumentsRange = new TextRange(lineStart + matcher.start(SprocketsConstants.ARG_GROUP),
                                                       lineStart + matcher.end(SprocketsConstants.ARG_GROUP));
        if (!processor.process(new SprocketsComment(comment, directiveRange, argumentsRange))) return;
      }
      lineStart = lineEnd + 1;
    }
  }

  /**
   * @return whether the child of the folder is one of the Rails application's standard asset
   *         folders (lib/assets under lib...), which the asset nodes show instead of the folder
   */
  public static boolean isStdAssetsRoot(@NotNull final Set<VirtualFile> railsAssetsRoots, @NotNull final VirtualFile folder,
                                        @NotNull final VirtualFile child) {
    return railsAssetsRoots.contains(child) && folder.equals(child.getParent());
  }
}
