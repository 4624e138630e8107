package org.jetbrains.plugins.ruby.tasks.rake.runConfigurations;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.tasks.OptionTraceConfigurationParams;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

/**
 * What a Rake run configuration, and its editor, hold: the task and its arguments, the test frameworks whose
 * results are shown in the test runner, and rake's --trace, --dry-run and --prereqs options.
 */
public interface RakeRunConfigurationParams extends OptionTraceConfigurationParams {
  String getTaskName();

  void setTaskName(@Nullable String taskName);

  @NotNull
  String getTaskArgs();

  void setTaskArgs(@Nullable String taskArgs);

  @NotNull
  List<SupportedTestFramework> getAttachedTestFrameworks();

  void setAttachedTestFrameworks(@NotNull List<SupportedTestFramework> attachedTestFrameworks);

  boolean isOptionDryrunEnabled();

  void setOptionDryrun(boolean enabled);

  boolean isOptionPrereqsEnabled();

  void setOptionPrereqs(boolean enabled);
}
