package org.jetbrains.plugins.ruby.rvm;

import org.jetbrains.annotations.Nullable;

/**
 * Whether an interpreter is one of RVM's, and where that RVM is installed.
 */
public interface RvmSettings {
  boolean isRvmSupportEnabled();

  /**
   * RVM's folder (the one holding "rubies"); null when the interpreter is not RVM's.
   */
  @Nullable
  String getRvmHomePath();
}
