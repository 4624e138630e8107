package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * attr_reader, attr_writer, attr_accessor and attr: each argument names an attribute whose reader
 * and/or writer the call declares.
 */
public class RubyAttrCallType extends RubyEvalCallType {
  private final boolean myReader;
  private final boolean myWriter;

  public RubyAttrCallType(@NonNls @NotNull final String commandName, final boolean reader, final boolean writer) {
    super(commandName, true);
    myReader = reader;
    myWriter = writer;
  }

  public boolean isReader() {
    return myReader;
  }

  public boolean isWriter() {
    return myWriter;
  }
}
