package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads what "gem search --remote --all" prints: a line per gem, "name (2.1.0, 2.0.1 java, 1.9.3)", each version
 * (its platforms left out) a remote gem of the source.
 */
public class GemSearchRemoteParser {
  @NonNls private static final Pattern GEM_LINE = Pattern.compile("^(\\S+) \\((.*)\\)$");

  @NotNull
  public List<GemInfo> parse(@NotNull final String output, @Nullable final String source) {
    final List<GemInfo> gems = new ArrayList<GemInfo>();
    for (String line : StringUtil.splitByLines(output)) {
      final Matcher matcher = GEM_LINE.matcher(line.trim());
      if (!matcher.matches()) continue;
      for (String version : matcher.group(2).split(",")) {
        final String number = version.trim().split("\\s+")[0];
        if (!number.isEmpty() && Character.isDigit(number.charAt(0))) {
          gems.add(new GemInfo(matcher.group(1), number, null, source != null ? source : DefaultRepositories.RUBYGEMS, false, null, false));
        }
      }
    }
    return gems;
  }
}
