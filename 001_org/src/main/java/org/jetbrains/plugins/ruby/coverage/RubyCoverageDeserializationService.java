package org.jetbrains.plugins.ruby.coverage;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Coverage data deserialization helper, finds suitable provider for coverage data, deserialized contents  and generates
 * data in RCov-based format
 */

public class RubyCoverageDeserializationService {

  private static final Logger logger = Logger.getInstance(RubyCoverageDeserializationService.class.getName());

  public static RubyCoverageDeserializationService getInstance() {
    return ServiceManager.getService(RubyCoverageDeserializationService.class);
  }

  /**
   * Deserializes coverage data from the given file if possible. Returns <tt>null</tt> otherwise
   */
  @Nullable
  public List<RCovRawFileData> deserialize(@NotNull final String filePath) {
    // A null return covers two cases: no provider accepts the file, or the provider throws. Any
    // exception is logged and turned into null.
    final RubyCoverageDeserializationProvider deserializationProvider = determineCoverageDataProvider(filePath);
    if (deserializationProvider == null) return null;
    try {
      return deserializationProvider.deserialize(filePath);
    } catch (Exception e) {
      logger.error("Unable to parse coverage data from " + filePath, e);
      return null;
    }
  }

  /**
   * Determines the most suitable coverage provider for the given file or <tt>null</tt>
   */
  @Nullable
  public RubyCoverageDeserializationProvider determineCoverageDataProvider(@NotNull String filePath) {
    RandomAccessFile reader = null;
    try {
      reader = new RandomAccessFile(filePath, "r");
      // Only the first line is used to pick a format. An empty file yields null without asking any
      // provider.
      final String firstLine = reader.readLine();
      if (firstLine == null) {
        // empty file
        return null;
      }
      // The first extension that accepts the line wins, so registration order decides between
      // providers that accept the same line.
      for (RubyCoverageDeserializationProvider testProvider : RubyCoverageDeserializationProvider.EP_NAME.getExtensions()) {
        if (testProvider.acceptsFormat(filePath, firstLine)) {
          return testProvider;
        }
      }
    } catch (IOException e) {
      logger.error("Unable to determine coverage deserializer from " + filePath, e);
    } finally {
      // The file is closed on every path, including the early returns.
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          logger.error("Error closing coverage file stream");
        }
      }
    }
    return null;
  }

}
