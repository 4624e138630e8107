package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs;

import com.intellij.psi.stubs.StubInputStream;
import com.intellij.util.io.StringRef;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A list of strings kept in a stub. In a stub stream it is a count followed by the strings as
 * names.
 */
public class StringRefList {
  private final List<String> myStrings;

  /**
   * @param strings the strings; null gives an empty list
   */
  public StringRefList(@Nullable List<String> strings) {
    myStrings = strings == null ? Collections.<String>emptyList() : Collections.unmodifiableList(new ArrayList<String>(strings));
  }

  @NotNull
  public List<String> getStrings() {
    return myStrings;
  }

  @NotNull
  public static StringRefList singletonList(StringRef ref) {
    return new StringRefList(Collections.singletonList(StringRef.toString(ref)));
  }

  /**
   * Reads the count, then as many names.
   */
  @NotNull
  public static StringRefList deserialize(@NotNull StubInputStream dataStream) throws IOException {
    return deserialize(dataStream, dataStream.readVarInt());
  }

  /**
   * Reads the given number of names; the count was read before.
   */
  @NotNull
  public static StringRefList deserialize(@NotNull StubInputStream dataStream, int size) throws IOException {
    final List<String> strings = new ArrayList<String>(size);
    for (int i = 0; i < size; i++) {
      strings.add(StringRef.toString(dataStream.readName()));
    }
    return new StringRefList(strings);
  }

  @Override
  public boolean equals(Object o) {
    return this == o || o instanceof StringRefList && myStrings.equals(((StringRefList)o).myStrings);
  }

  @Override
  public int hashCode() {
    return myStrings.hashCode();
  }

  @Override
  public String toString() {
    return myStrings.toString();
  }
}
