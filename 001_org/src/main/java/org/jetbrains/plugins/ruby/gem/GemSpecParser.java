package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads a .gemspec: the gems it requires, from its add_dependency, add_runtime_dependency and
 * add_development_dependency lines (spec.add_dependency 'rake', '>= 0.8', '< 11').
 */
public class GemSpecParser {
  private static final Logger LOG = Logger.getInstance(GemSpecParser.class);
  private static final GemSpecParser INSTANCE = new GemSpecParser();
  private static final Pattern DEPENDENCY =
    Pattern.compile("\\.add_(runtime_|development_)?dependency\\s*\\(?\\s*(['\"])([^'\"]+)\\2(.*)");
  private static final Pattern QUOTED = Pattern.compile("(['\"])([^'\"]*)\\1");

  public static GemSpecParser getInstance() {
    return INSTANCE;
  }

  /**
   * @param root                    the folder the gemspec is read for (e.g. the Gemfile's)
   * @param gemspecFile             the gemspec, null for none
   * @param withDevelopmentDependencies whether the gems needed to develop the gem count too (as a
   *                                Gemfile's gemspec line takes them)
   * @return the gem's data, null when there is no gemspec or it cannot be read
   */
  @Nullable
  public GemDataContext getGemSpec(@Nullable final VirtualFile root, @Nullable final VirtualFile gemspecFile,
                                   final boolean withDevelopmentDependencies) {
    if (gemspecFile == null || gemspecFile.isDirectory()) return null;
    final String text;
    try {
      text = VfsUtilCore.loadText(gemspecFile);
    }
    catch (IOException e) {
      LOG.debug("Cannot read " + gemspecFile.getPath(), e);
      return null;
    }
    final GemDataContext context = new GemDataContext();
    context.put(GemsDataKeys.DEPENDENCIES, parseDependencies(text, withDevelopmentDependencies));
    return context;
  }

  @NotNull
  private static Set<GemDependency> parseDependencies(@NotNull final String text, final boolean withDevelopmentDependencies) {
    final Set<GemDependency> result = new LinkedHashSet<GemDependency>();
    for (String line : text.split("\n")) {
      final Matcher matcher = DEPENDENCY.matcher(line);
      if (!matcher.find()) continue;
      if ("development_".equals(matcher.group(1)) && !withDevelopmentDependencies) continue;
      String rest = matcher.group(4);
      final int comment = rest.indexOf('#');
      if (comment >= 0) rest = rest.substring(0, comment);
      final List<String> requirements = new ArrayList<String>();
      final Matcher requirement = QUOTED.matcher(rest);
      while (requirement.find()) {
        requirements.add(requirement.group(2));
      }
      final String name = matcher.group(3);
      result.add(requirements.isEmpty() ? GemDependency.any(name) : GemDependency.create(name, requirements.toArray(new String[requirements.size()])));
    }
    return result;
  }
}
