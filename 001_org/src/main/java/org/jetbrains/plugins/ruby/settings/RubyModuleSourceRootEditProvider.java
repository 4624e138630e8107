package org.jetbrains.plugins.ruby.settings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.jps.model.java.JavaSourceRootType;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

/**
 * The source root kinds a Ruby module's content entries may be marked with, test sources aside (the caller adds
 * those): a Ruby module's code lies in plain source folders.
 */
public class RubyModuleSourceRootEditProvider {
  @NotNull
  public static JpsModuleSourceRootType[] getRubySpecificSourceRoots() {
    return new JpsModuleSourceRootType[]{JavaSourceRootType.SOURCE};
  }
}
