package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.actionSystem.DataKey;

import java.util.Set;

/**
 * The values a gem's data (e.g. its gemspec read by GemSpecParser) gives under a GemDataContext.
 */
public interface GemsDataKeys {
  /**
   * The gems the gem requires.
   */
  DataKey<Set<GemDependency>> DEPENDENCIES = DataKey.create("gem.dependencies");
}
