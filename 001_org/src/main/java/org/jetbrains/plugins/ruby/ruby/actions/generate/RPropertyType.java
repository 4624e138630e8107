package org.jetbrains.plugins.ruby.ruby.actions.generate;

import org.jetbrains.annotations.NonNls;

/**
 * The kinds of attribute declarations; each is named by the command that declares it.
 */
public enum RPropertyType {
  READER("attr_reader"),
  WRITER("attr_writer"),
  ACCESSOR("attr_accessor");

  @NonNls private final String myCommand;

  RPropertyType(@NonNls final String command) {
    myCommand = command;
  }

  @Override
  public String toString() {
    return myCommand;
  }
}
