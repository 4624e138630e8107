/*
 * Holds a formal argument's name and kind as a value for stubs, written to and read back from the
 * stub streams, equal when both fields match, and printed with Ruby's prefix for its kind.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.io.StringRef;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * A formal argument of a method as kept in stubs: its name and kind.
 */
public class ArgumentInfo {
  /**
   * SIMPLE a, PREDEFINED a = 1 or a: 1, ARRAY *a, BLOCK &a, HASH **a
   */
  public enum Type {
    /**
     * serialize writes the ordinal and deSerialize indexes values() by it, so reordering or
     * inserting constants breaks stubs already stored.
     */
    SIMPLE, PREDEFINED, ARRAY, BLOCK, HASH
  }

  private final String myName;
  private final Type myType;

  public ArgumentInfo(@NotNull String name, @NotNull Type type) {
    myName = name;
    myType = type;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public Type getType() {
    return myType;
  }

  public void serialize(@NotNull StubOutputStream dataStream) throws IOException {
    dataStream.writeName(myName);
    dataStream.writeByte(myType.ordinal());
  }

  @NotNull
  public static ArgumentInfo deSerialize(@NotNull StubInputStream dataStream) throws IOException {
    // A null name read back becomes "", which keeps the constructor's @NotNull contract.
    final String name = StringRef.toString(dataStream.readName());
    final Type type = Type.values()[dataStream.readByte()];
    return new ArgumentInfo(name != null ? name : "", type);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ArgumentInfo && myName.equals(((ArgumentInfo)o).myName) && myType == ((ArgumentInfo)o).myType;
  }

  @Override
  public int hashCode() {
    return myName.hashCode() * 31 + myType.hashCode();
  }

  @Override
  public String toString() {
    // SIMPLE and PREDEFINED print the bare name; for example, ARRAY with the name args prints
    // *args.
    switch (myType) {
      case ARRAY: return "*" + myName;
      case BLOCK: return "&" + myName;
      case HASH: return "**" + myName;
      default: return myName;
    }
  }
}
