package org.jetbrains.plugins.ruby.gem.module;

import com.intellij.openapi.extensions.Extensions;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.detector.GemDetector;

/**
 * Keeps the gem requirements of a module's files up to date, reading each file with the detector of its kind.
 */
public class GemRequirementsChangeWatcher {
  private GemRequirementsChangeWatcher() {
  }

  /**
   * The first registered detector that reads the file; null when none does.
   */
  @Nullable
  public static GemDetector getDetector(@Nullable final Object file) {
    for (GemDetector detector : Extensions.getExtensions(GemDetector.EP_NAME)) {
      if (detector.accepts(file)) return detector;
    }
    return null;
  }
}
