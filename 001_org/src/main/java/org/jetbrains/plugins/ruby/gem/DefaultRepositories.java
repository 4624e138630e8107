package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.gem.GemRunner;

/**
 * The sources gems are installed from.
 */
public class DefaultRepositories {
  @NonNls public static final String RUBYGEMS = "https://rubygems.org/";

  private DefaultRepositories() {
  }

  /**
   * The sources of the SDK's RubyGems ("gem sources"), in its order; rubygems.org when it names none.
   */
  @NotNull
  public static String[] getAllRepositories(@NotNull final Sdk sdk) {
    final List<String> sources = new ArrayList<String>();
    final String output = GemRunner.sources(null, sdk);
    if (output != null) {
      for (String line : StringUtil.splitByLines(output)) {
        final String source = line.trim();
        if (source.startsWith("http://") || source.startsWith("https://") || source.startsWith("file:")) sources.add(source);
      }
    }
    if (sources.isEmpty()) sources.add(RUBYGEMS);
    return sources.toArray(new String[sources.size()]);
  }
}
