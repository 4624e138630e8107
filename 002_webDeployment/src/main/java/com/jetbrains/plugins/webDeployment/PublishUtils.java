package com.jetbrains.plugins.webDeployment;

import org.jetbrains.annotations.NotNull;

public class PublishUtils {
  private PublishUtils() {
  }

  /**
   * The text to show for a failure: its message, or its class name when it has none. With
   * withCauses, the messages of its causes follow, one per line.
   */
  @NotNull
  public static String getMessage(@NotNull Throwable e, boolean withCauses) {
    final StringBuilder result = new StringBuilder(text(e));
    for (Throwable cause = e.getCause(); withCauses && cause != null && cause != e; cause = cause.getCause()) {
      result.append('\n').append(text(cause));
    }
    return result.toString();
  }

  private static String text(Throwable e) {
    return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
  }
}
