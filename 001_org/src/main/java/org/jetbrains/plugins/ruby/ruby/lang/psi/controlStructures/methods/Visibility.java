package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * The visibility of a method, from the most open to the most closed.
 */
public enum Visibility {
  PUBLIC, PROTECTED, PRIVATE;

  /**
   * Whether a method of the given visibility can be seen where this visibility is allowed: a
   * private place sees everything, a protected one public and protected methods, a public one only
   * public methods.
   */
  public boolean accepts(@NotNull Visibility visibility) {
    return visibility.ordinal() <= ordinal();
  }

  public void serialize(@NotNull StubOutputStream dataStream) throws IOException {
    dataStream.writeByte(ordinal());
  }

  @NotNull
  public static Visibility deSerialize(@NotNull StubInputStream dataStream) throws IOException {
    return values()[dataStream.readByte()];
  }
}
