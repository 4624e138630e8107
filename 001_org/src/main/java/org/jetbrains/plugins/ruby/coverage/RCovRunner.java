/*
 * Turns a coverage session file into IntelliJ ProjectData. The deserialization service parses the
 * file into one raw record per source file. loadCoverageData then turns each record into a
 * ClassData keyed by that file's path, and normalizePath resolves relative paths against the
 * suite's working directory. The remaining overrides name the runner, give its id and data file
 * extension, and accept only RubyCoverageEngine.
 */
package org.jetbrains.plugins.ruby.coverage;

import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageRunner;
import com.intellij.coverage.CoverageSuite;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.rt.coverage.data.ClassData;
import com.intellij.rt.coverage.data.LineData;
import com.intellij.rt.coverage.data.ProjectData;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Process coverage data calculated by RCov
 */

public class RCovRunner extends CoverageRunner {

  private static final Logger logger = Logger.getInstance(RCovRunner.class.getName());
  private static final String runnerName = RCovBundle.message("rcov.runner.name");

  private static final String id = "rcov";
  private static final String dataFileExtension = "rcov";

  /**
   * Parses coverage output format
   */
  @Override
  public ProjectData loadCoverageData(@NotNull final File sessionDataFile,
                                      @Nullable final CoverageSuite baseCoverageSuite) {
    // This empty result is returned on every failure path, so callers get empty data rather than
    // null.
    final ProjectData data = new ProjectData();

    // The working directory comes from RubyCoverageSuite, so any other suite, including null, is
    // rejected.
    if (!(baseCoverageSuite instanceof RubyCoverageSuite)) {
      logger.warn("Ruby coverage suite is expected here!");
      return data;
    }

    // deserialize raw data
    final List<RCovRawFileData> rawDataList = RubyCoverageDeserializationService.getInstance().
        deserialize(sessionDataFile.getPath());
    // Null means no provider accepted the file, the file was empty, or parsing threw.
    if (rawDataList == null) return data;

    // convert details
    final String dir = ((RubyCoverageSuite) baseCoverageSuite).getWorkingDirectory();
    for (RCovRawFileData rawData : rawDataList) {
      final ClassData fileData = data.getOrCreateClassData(normalizePath(rawData.getFilePath(), dir));
      final int lineCount = rawData.getLinesNumber();
      // The extra slot lets the array index equal the 1-based line number, and slot 0 stays null.
      // For example, lineCount 3 fills indices 1 to 3.
      final LineData[] lines = new LineData[lineCount + 1];
      for (int i = 0; i < lineCount; i++) {
        final int line = i + 1;
        // The raw data is indexed from 0 (i), while LineData uses the 1-based line; lines judged
        // non-source stay null and so count as non-code.
        if (RubyCoverageUtil.isMostLikelyNonSrcCode(i, rawData)) {
          lines[line] = null;
          continue;
        }
        if (lines[line] == null) {
          lines[line] = new LineData(line, "");
        }
        final RCovCoverageType coverage = rawData.getCoverage(i);
        // Status comes from the raw coverage type, and hits come from the raw counts unless the
        // status is 1.
        lines[line].setStatus(coverage.status);
        // lines with status 1 always count as a single hit
        lines[line].setHits(coverage.status == 1 ? 1 : rawData.getHits(i));
      }
      // Lines marked as non-source are left null in the array given to the file's ClassData.
      fileData.setLines(lines);
    }
    return data;
  }

  /**
   * Prepends relative paths with the run configuration working directory
   */
  @Nullable
  private static String normalizePath(@NotNull @NonNls final String path, @Nullable final String workingDirectory) {
    // Without a working directory, paths are used exactly as recorded.
    if (workingDirectory == null) {
      return path;
    }
    if (SystemInfo.isUnix) {
      // if it is a unix system then check whether path can refer to some place within FS root
      if (!path.startsWith(File.separator)) {
        // For example, directory "/home/p" and path "lib/a.rb" give "/home/p/lib/a.rb"; the parts
        // are always joined with '/'.
        return workingDirectory + "/" + path;
      }
      return path;
    }
    if (SystemInfo.isWindows) {
      // Windows can refer to absolute places also through '\' or '/'
      if (path.length() > 3 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':'
          && (path.charAt(2) == File.separatorChar || path.charAt(2) == '/')) {
        // Reached for drive-absolute paths such as "C:\src\a.rb" or "C:/src/a.rb". A
        // drive-relative "C:a.rb" fails the check and gets the prefix.
        return path;
      }
      return workingDirectory + "/" + path;
    }
    // On systems that are neither Unix nor Windows, the path is left unchanged.
    return path;
  }

  @Override
  public String getPresentableName() {
    return runnerName;
  }

  @Override
  @NonNls
  public String getId() {
    return id;
  }

  @Override
  @NonNls
  public String getDataFileExtension() {
    return dataFileExtension;
  }

  @Override
  public boolean acceptsCoverageEngine(@NotNull final CoverageEngine engine) {
    // Only the Ruby coverage engine can use this runner.
    return engine instanceof RubyCoverageEngine;
  }
}
