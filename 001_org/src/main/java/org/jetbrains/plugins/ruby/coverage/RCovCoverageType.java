package org.jetbrains.plugins.ruby.coverage;

/**
 * How a line was covered: not run, not run itself but part of run code (an "end" or "else", as RCov infers),
 * or run. The status is the host's line coverage: none, partly, fully.
 */
public enum RCovCoverageType {
  UNCOVERED((byte)0),
  INFERRED((byte)1),
  COVERED((byte)2);

  public final byte status;

  RCovCoverageType(final byte status) {
    this.status = status;
  }
}
