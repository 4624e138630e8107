package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

/**
 * Who may call a method, from the most open to the most closed: anyone, the class's instances, the
 * receiver itself.
 */
public enum Visibility {
  PUBLIC, PROTECTED, PRIVATE;

  /**
   * @param visibility a method's visibility
   * @return whether a call made where this visibility holds may reach such a method: from inside a
   *         class (PRIVATE) every method, from an instance of it (PROTECTED) public and protected ones,
   *         from outside (PUBLIC) public ones only
   */
  public boolean accepts(final Visibility visibility) {
    return visibility.ordinal() <= ordinal();
  }

  public void serialize(final StubOutputStream dataStream) throws IOException {
    dataStream.writeVarInt(ordinal());
  }

  public static Visibility deSerialize(final StubInputStream dataStream) throws IOException {
    return values()[dataStream.readVarInt()];
  }
}
