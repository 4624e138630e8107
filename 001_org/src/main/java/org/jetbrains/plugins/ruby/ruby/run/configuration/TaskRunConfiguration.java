package org.jetbrains.plugins.ruby.ruby.run.configuration;

/**
 * A run configuration that runs a named task (a rake task, a Capistrano task).
 */
public interface TaskRunConfiguration {
  String getTaskName();
}
