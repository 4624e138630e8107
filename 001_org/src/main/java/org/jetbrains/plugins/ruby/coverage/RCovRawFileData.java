package org.jetbrains.plugins.ruby.coverage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The coverage of one source file as a coverage tool reported it: per line (from 0) its hit count, or null for
 * a line that holds no code.
 */
public class RCovRawFileData {
  private final String myFilePath;
  private final List<Integer> myHits;
  private boolean[] mySrcCodeLines;
  private boolean mySrcCodeLinesRead;

  public RCovRawFileData(@NotNull final String filePath, @NotNull final List<Integer> hits) {
    myFilePath = filePath;
    myHits = new ArrayList<Integer>(hits);
  }

  @NotNull
  public String getFilePath() {
    return myFilePath;
  }

  public int getLinesNumber() {
    return myHits.size();
  }

  /**
   * Whether the tool reported the line as code.
   */
  public boolean isRelevant(final int line) {
    return myHits.get(line) != null;
  }

  public int getHits(final int line) {
    final Integer hits = myHits.get(line);
    return hits != null ? hits : 0;
  }

  /**
   * A line that holds no code counts as inferred, a line of code as covered once it was hit.
   */
  @NotNull
  public RCovCoverageType getCoverage(final int line) {
    if (!isRelevant(line)) return RCovCoverageType.INFERRED;
    return getHits(line) > 0 ? RCovCoverageType.COVERED : RCovCoverageType.UNCOVERED;
  }

  /**
   * Which lines of the file hold code, read once; null if the file can't be read.
   */
  @Nullable
  public boolean[] getSrcCodeLines() {
    if (!mySrcCodeLinesRead) {
      mySrcCodeLines = RubyCoverageUtil.determineSrcCodeLines(new File(myFilePath));
      mySrcCodeLinesRead = true;
    }
    return mySrcCodeLines;
  }

  @Override
  public String toString() {
    return myFilePath + " " + myHits;
  }
}
