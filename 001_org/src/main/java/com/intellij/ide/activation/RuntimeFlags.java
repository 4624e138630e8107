package com.intellij.ide.activation;

/**
 * Flags the activation code reads at run time. None of them lets the activation skip a check.
 */
class RuntimeFlags {
  static final boolean bypass = false;
}
