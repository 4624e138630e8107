package org.jetbrains.plugins.ruby.tasks;

/**
 * A task run configuration that may run its task with tracing (--trace).
 */
public interface OptionTraceConfigurationParams {
  boolean isOptionTraceEnabled();

  void setOptionTrace(boolean enabled);
}
