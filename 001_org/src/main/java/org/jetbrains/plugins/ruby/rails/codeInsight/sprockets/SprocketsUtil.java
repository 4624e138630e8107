package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiFile;
import com.intellij.util.Processor;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;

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
  private static final Pattern ASSETS_DISABLED = Pattern.compile("config\\.assets\\.enabled\\s*=\\s*false");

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

  /**
   * Whether the application serves its assets through Sprockets (the asset pipeline of Rails 3.1
   * and later): it has an app/assets folder, and config/application.rb does not turn the pipeline
   * off ("config.assets.enabled = false").
   */
  public static boolean areAssetsEnabled(@NotNull final RailsApp app) {
    if (app.getAssetsRoot() == null) return false;
    final VirtualFile applicationFile = app.getApplicationFile();
    if (applicationFile == null) return true;
    try {
      return !ASSETS_DISABLED.matcher(VfsUtilCore.loadText(applicationFile)).find();
    }
    catch (IOException e) {
      return true;
    }
  }

  /**
   * The asset type (the name of an {@link AssetsGroup}: "javascripts", "stylesheets", "images")
   * given, else the one of the file's extensions ("application.js.coffee" is "javascripts"); null
   * for a file of no group.
   */
  @Nullable
  public static String getAssetType(@Nullable final String assetType, @NotNull final PsiFile file) {
    if (assetType != null) return assetType;
    String name = file.getName().toLowerCase(Locale.ENGLISH);
    if (name.endsWith(ERB_EXTENSION)) {
      name = name.substring(0, name.length() - ERB_EXTENSION.length());
    }
    final String extension = name.substring(name.lastIndexOf('.') + 1);
    for (AssetsGroup group : AssetsGroup.values()) {
      if (Arrays.asList(group.getSupportedFileTypes()).contains(extension)) return group.getName();
    }
    return null;
  }
}
