package org.jetbrains.plugins.ruby.ruby.debugger.impl;

import org.jetbrains.annotations.NotNull;

/**
 * A place in the debugged program as the debugger back end reports it: the path of the file and the line,
 * counted from 1.
 */
public class RubyPosition {
  @NotNull private final String myFile;
  private final int myLine;

  public RubyPosition(@NotNull final String file, final int line) {
    myFile = file;
    myLine = line;
  }

  @NotNull
  public String getFile() {
    return myFile;
  }

  public int getLine() {
    return myLine;
  }

  @Override
  public String toString() {
    return myFile + ":" + myLine;
  }
}
