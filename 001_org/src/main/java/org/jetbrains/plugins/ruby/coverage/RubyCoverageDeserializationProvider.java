package org.jetbrains.plugins.ruby.coverage;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Reads a coverage data format into per-file coverage. Providers are asked in turn, with the file's first
 * line, whether they read it.
 */
public interface RubyCoverageDeserializationProvider {
  @NonNls ExtensionPointName<RubyCoverageDeserializationProvider> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.coverageDeserializationProvider");

  boolean acceptsFormat(@NotNull String filePath, @NotNull String firstLine);

  @NotNull
  List<RCovRawFileData> deserialize(@NotNull String filePath) throws Exception;
}
