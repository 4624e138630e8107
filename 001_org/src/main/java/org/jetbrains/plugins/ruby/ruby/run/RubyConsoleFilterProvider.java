package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.filters.Filter;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the Ruby consoles a filter of its own (links in the output of a run), for the root the run resolves
 * relative paths against.
 */
public interface RubyConsoleFilterProvider {
  ExtensionPointName<RubyConsoleFilterProvider> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.consoleFilterProvider");

  /**
   * The filter, or null where it has none for this project.
   */
  @Nullable
  Filter createFilter(@NotNull Project project, @Nullable String root, @Nullable Sdk sdk);
}
