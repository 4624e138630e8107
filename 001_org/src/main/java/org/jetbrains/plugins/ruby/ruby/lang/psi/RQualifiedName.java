package org.jetbrains.plugins.ruby.ruby.lang.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A name made of parts, such as A::B::C: the parts, whether it starts at the top level (::A), and
 * its last part.
 */
public interface RQualifiedName {
  @NotNull
  List<String> getPath();

  boolean isGlobal();

  @NotNull
  String getBaseName();
}
