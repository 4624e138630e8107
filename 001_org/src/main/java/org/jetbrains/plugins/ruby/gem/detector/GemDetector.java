package org.jetbrains.plugins.ruby.gem.detector;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;

/**
 * Finds the gems a kind of file (a Gemfile, a script, an environment config) requires.
 */
public interface GemDetector<T> {
  ExtensionPointName<GemDetector> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.gemDetector");

  /**
   * The gems the file requires; the SDK, if given, decides the platform-specific ones.
   */
  @NotNull
  Set<GemDependency> detect(@Nullable Sdk sdk, @Nullable T file);

  /**
   * Whether the object is a file this detector reads.
   */
  boolean accepts(@Nullable Object obj);
}
