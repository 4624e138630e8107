/*
 * Creates Rake run configurations. The constructor gives the base factory a function that makes a
 * RakeRunConfiguration for a project. createConfigurationSettings builds ready settings for a
 * module's task in several steps. The type creates the settings for the task command, and the
 * array of arguments is turned into the configuration's single argument string. The environment
 * map is copied in, and the working directory is set to the module's rake home directory when one
 * is found.
 */
package org.jetbrains.plugins.ruby.tasks.rake.runConfigurations;

import org.jetbrains.plugins.ruby.tasks.rake.RakeUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.annotations.NotNull;
import java.util.Map;
import java.util.HashMap;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.module.Module;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.project.Project;
import com.intellij.util.Function;

import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationFactoryBase;

/**
 * Makes Rake run configurations.
 */
public class RakeRunConfigurationFactory extends RubyRunConfigurationFactoryBase {
  public RakeRunConfigurationFactory(final RakeRunConfigurationType type) {
    super(type);
    // The base factory creates new configurations of this type through this function.
    setFactoryMethod(new Function<Project, AbstractRubyRunConfiguration>() {
      @Override
      public AbstractRubyRunConfiguration fun(final Project project) {
        return new RakeRunConfiguration(project, RakeRunConfigurationFactory.this);
      }
    });
  }

  /**
   * A new configuration of the module that runs the task with the arguments and environment variables, in
   * the folder of the module's Rakefile.
   */
  public RunnerAndConfigurationSettings createConfigurationSettings(@NotNull final Module module, @NotNull final String taskFullCmd,
                                                                    @NotNull final String[] taskArgs, @NotNull final Map envs) {
    // The type creates the settings already set up for the module and task command; they are cast
    // back here to set the remaining values.
    final RunnerAndConfigurationSettings settings = ((RakeRunConfigurationType)getType()).createConfiguration(module, taskFullCmd);
    final RakeRunConfiguration configuration = (RakeRunConfiguration)settings.getConfiguration();
    configuration.setTaskArgs(RunConfigurationUtil.argsToString(taskArgs));
    //noinspection unchecked
    configuration.setEnvs(new HashMap<String, String>(envs));
    final VirtualFile rakeHomeDir = RakeUtil.getRakeHomeDir(module);
    // Without a rake home directory, the working directory stays as the type set it.
    if (rakeHomeDir != null) {
      configuration.setWorkingDirectory(rakeHomeDir.getPath());
    }
    return settings;
  }
}
