/*
 * Builds run configurations that run a gem command, with the working directory set to the module's
 * content root when there is just one. The constructor registers a function that creates each
 * CommandRunConfiguration bound to this factory. Both initWithDefaultModule and
 * createConfigurationSettings take the working directory from getContentRootPath, so a module with
 * zero or several content roots gets a null directory.
 */
package org.jetbrains.plugins.ruby.command.run;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationFactoryBase;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;

public class CommandRunConfigurationFactory extends RubyRunConfigurationFactoryBase {
  public CommandRunConfigurationFactory(final CommandRunConfigurationType type) {
    super(type);
    setFactoryMethod(new Function<Project, AbstractRubyRunConfiguration>() {
      @Override
      public AbstractRubyRunConfiguration fun(final Project project) {
        // CommandRunConfigurationFactory.this is the outer factory, not the anonymous Function,
        // and each call returns a fresh configuration.
        return new CommandRunConfiguration(project, CommandRunConfigurationFactory.this);
      }
    });
  }

  @Override
  protected void initWithDefaultModule(final AbstractRubyRunConfiguration configuration, @NotNull Module module) {
    super.initWithDefaultModule(configuration, module);
    // This runs after the base initialisation, so the directory it sets (null with zero or several
    // roots) is the final value.
    configuration.setWorkingDirectory(getContentRootPath(module));
  }

  /**
   * The settings are named after the command, which they run in the module's content root.
   */
  public RunnerAndConfigurationSettings createConfigurationSettings(@NotNull final Module module,
                                                                    @NotNull final String command) {
    final String workingDirectory = getContentRootPath(module);

    RunnerAndConfigurationSettings configurationSettings =
      RunConfigurationUtil.createSettings(module.getProject(), this, command);
    // The cast holds only if createSettings built the configuration through this factory's
    // registered function.
    final CommandRunConfiguration configuration =
      (CommandRunConfiguration)configurationSettings.getConfiguration();
    // The command string is used twice: as the settings name passed to createSettings and as the
    // command the configuration runs.
    configuration.setCommand(command);
    configuration.setWorkingDirectory(workingDirectory);
    return configurationSettings;
  }

  @Nullable
  private static String getContentRootPath(@NotNull final Module module) {
    final ModuleRootManager moduleRootManager = ModuleRootManager.getInstance(module);
    String workingDirectory = null;
    // If no root manager is found, the method returns null, as it does for a module with zero or
    // several content roots.
    if (null != moduleRootManager) {
      final VirtualFile[] roots = moduleRootManager.getContentRoots();
      // if we have 1 content root then suggest its path, else leave empty path
      if (roots.length == 1) {
        final VirtualFile contentRoot = ArrayUtil.getFirstElement(roots);
        if (contentRoot != null) {
          workingDirectory = contentRoot.getPath();
        }
      }
    }
    // For example, one content root at /work/app gives "/work/app", while two roots give null.
    return workingDirectory;
  }
}
