package org.jetbrains.plugins.ruby.ruby.lang.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A name with the names of the modules it is in: A::B::C has the path [A, B, C] and the base name C.
 */
public interface RQualifiedName {
  @NotNull
  List<String> getPath();

  /**
   * @return whether the name starts at the top: ::A
   */
  boolean isGlobal();

  @NotNull
  String getBaseName();
}
