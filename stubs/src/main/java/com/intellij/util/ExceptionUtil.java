// Stand-in of the host platform: com.intellij.util.ExceptionUtil (only what the project calls).
package com.intellij.util;

public class ExceptionUtil {
  private ExceptionUtil() {
  }

  /**
   * Throws the throwable as it is when unchecked, else wrapped in a RuntimeException.
   */
  public static void rethrowAllAsUnchecked(Throwable t) {
    if (t instanceof RuntimeException) throw (RuntimeException)t;
    if (t instanceof Error) throw (Error)t;
    throw new RuntimeException(t);
  }
}
