package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RQualifiedName;

/**
 * The name of a stub's element as kept in the stub: the parts of its qualified name, whether it is
 * global, its full name and its last part.
 */
public interface RStubName extends RQualifiedName {
  /**
   * The name of an element that has none: no parts, an empty base and full name.
   */
  RStubName EMPTY_NAME = new RStubName() {
    @Override
    @NotNull
    public String getFullName() {
      return "";
    }

    @Override
    @NotNull
    public List<String> getPath() {
      return Collections.emptyList();
    }

    @Override
    public boolean isGlobal() {
      return false;
    }

    @Override
    @NotNull
    public String getBaseName() {
      return "";
    }

    @Override
    public String toString() {
      return "";
    }
  };

  @NotNull
  String getFullName();
}
