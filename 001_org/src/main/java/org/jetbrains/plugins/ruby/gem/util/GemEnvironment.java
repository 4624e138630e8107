/*
 * An immutable value that pairs a group name with the gem names in that group.
 */
package org.jetbrains.plugins.ruby.gem.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A group of a Gemfile (e.g. development, test) and the gems named in it.
 */
public class GemEnvironment {
  @NotNull private final String myName;
  @NotNull private final List<String> myGemNames;

  public GemEnvironment(@NotNull final String name, @NotNull final List<String> gemNames) {
    myName = name;
    // The list is copied and then wrapped, so later changes to the caller's list do not reach this
    // object.
    myGemNames = Collections.unmodifiableList(new ArrayList<String>(gemNames));
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public List<String> getGemNames() {
    return myGemNames;
  }

  @Override
  public boolean equals(final Object o) {
    // Two objects are equal only with the same name and the same gem names in the same order.
    return o instanceof GemEnvironment && myName.equals(((GemEnvironment)o).myName) && myGemNames.equals(((GemEnvironment)o).myGemNames);
  }

  @Override
  public int hashCode() {
    // The hash uses the same two fields equals compares, so equal objects get equal hashes.
    return 31 * myName.hashCode() + myGemNames.hashCode();
  }
}
