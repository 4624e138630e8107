package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;

/**
 * What the gem actions tell the user.
 */
public class GemUiUtil {
  private GemUiUtil() {
  }

  /**
   * Gems cannot be installed: the module has no Ruby SDK.
   */
  public static void showNoSdkInstallError(@Nullable final Project project) {
    Messages.showErrorDialog(project, RBundle.message("gem.install.error.no.sdk"), RBundle.message("gem.install.error.title"));
  }

  /**
   * The gems (or requirements) that could not be installed, each with why; nothing when all were.
   */
  public static void showInstallErrors(@Nullable final Project project, @NotNull final Map<?, String> errors) {
    if (errors.isEmpty()) return;
    final StringBuilder message = new StringBuilder(RBundle.message("gem.install.error.message"));
    for (Map.Entry<?, String> error : errors.entrySet()) {
      message.append('\n').append(error.getKey()).append(": ").append(error.getValue());
    }
    Messages.showErrorDialog(project, message.toString(), RBundle.message("gem.install.error.title"));
  }

  /**
   * Shows the gem in the HTML pane: name and version, and the summary, description and home page its installed
   * specification (SPECIFICATIONS/NAME-VERSION.gemspec beside the gems folder) gives; an empty pane for no gem.
   */
  public static void fetchDescription(@NotNull final JTextPane pane, @Nullable final GemInfo gem) {
    if (gem == null) {
      pane.setText("");
      return;
    }
    final StringBuilder html = new StringBuilder("<html><body><b>").append(StringUtil.escapeXml(gem.getName())).append("</b> ")
      .append(StringUtil.escapeXml(gem.getVersion()));
    final String spec = loadSpecification(gem);
    if (spec != null) {
      for (String field : new String[]{"summary", "description"}) {
        final String value = findSpecField(spec, field);
        if (value != null) html.append("<p>").append(StringUtil.escapeXml(value)).append("</p>");
      }
      final String homepage = findSpecField(spec, "homepage");
      if (homepage != null) {
        html.append("<p><a href=\"").append(StringUtil.escapeXml(homepage)).append("\">").append(StringUtil.escapeXml(homepage)).append("</a></p>");
      }
    }
    pane.setText(html.append("</body></html>").toString());
    pane.setCaretPosition(0);
  }

  @Nullable
  private static String loadSpecification(@NotNull final GemInfo gem) {
    final VirtualFile folder = gem.getFile();
    final VirtualFile gems = folder != null ? folder.getParent() : null;
    final VirtualFile home = gems != null ? gems.getParent() : null;
    if (home == null) return null;
    final File spec = new File(new File(home.getPath(), "specifications"), folder.getName() + ".gemspec");
    try {
      return spec.isFile() ? FileUtil.loadFile(spec) : null;
    }
    catch (IOException e) {
      return null;
    }
  }

  /**
   * The string a specification assigns to the field (s.summary = "...").
   */
  @Nullable
  private static String findSpecField(@NotNull final String spec, @NotNull final String field) {
    final Matcher matcher = Pattern.compile("\\." + field + "\\s*=\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(spec);
    return matcher.find() ? StringUtil.unescapeStringCharacters(matcher.group(1)) : null;
  }
}
