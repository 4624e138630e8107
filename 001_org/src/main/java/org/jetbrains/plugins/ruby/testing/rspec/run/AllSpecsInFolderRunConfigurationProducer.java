/*
 * Builds an RSpec run configuration that runs all specs in one directory. The parent producer
 * calls createRunConfiguration with a directory and location. It first requires Ruby support in
 * the directory's module and a usable RSpec runner, returning null otherwise. It then creates
 * settings through the RunManager and fills in the module, test type, folder, file mask, working
 * directory, preload servers, Rails environment and JRuby options. Configuration extensions adjust
 * the result last. getFolderPath reads the folder back from an existing configuration.
 */
package org.jetbrains.plugins.ruby.testing.rspec.run;

import com.intellij.execution.Location;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractAllInFolderRunConfigurationProducer;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationParams;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationExtensionsManager;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUIUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

public class AllSpecsInFolderRunConfigurationProducer extends AbstractAllInFolderRunConfigurationProducer implements Cloneable {
  public AllSpecsInFolderRunConfigurationProducer() {
      super(RSpecRunConfigurationType.getInstance(), RSpecRunConfiguration.class);
    }

  @Override
  protected String getFolderPath(final AbstractRubyTestsRunConfigurationParams cfg) {
      // The cast relies on the configuration being an RSpecRunConfiguration, the class passed to
      // the super constructor.
      return ((RSpecRunConfiguration) cfg).getTestsFolderPath();
    }

  @Override
  @Nullable
  protected RunnerAndConfigurationSettings createRunConfiguration(@NotNull final PsiDirectory psiDirectory,
                                                                  @NotNull final Location location) {
      final Project project = psiDirectory.getProject();

      // module by tests folder
      final VirtualFile testFolder = psiDirectory.getVirtualFile();

      // The module is looked up from the directory's file. If that module lacks Ruby support, no
      // configuration is offered.
      final Module testElementModule = ModuleUtilCore.findModuleForFile(testFolder, project);
      if (!RModuleUtil.getInstance().hasRubySupport(testElementModule)) {
        return null;
      }

      // The default name comes from the message bundle, filled with the folder name and the module
      // name.
      final String testName = RBundle.message("rspec.run.configuration.test.default.name", testFolder.getName(),
                                              testElementModule.getName());

      // create configuration
      final RunnerAndConfigurationSettings settings =
        RunManager.getInstance(project).createRunConfiguration(testName, getConfigurationFactory());
      final RSpecRunConfiguration runConfiguration = (RSpecRunConfiguration) settings.getConfiguration();

      // A custom runner already set on the new configuration counts as an executable. Otherwise a
      // preferred spec executable path is looked up for the module with no further hints. A null
      // path means RSpec cannot be launched, so creation stops with null.
      boolean hasSpecExecutable = runConfiguration.shouldUseCustomSpecRunner();

      if (!hasSpecExecutable) {
        // check do we have rspec executable
        final String preferredSpecExecutablePath = RSpecUtil.determinePreferredSpecExecutablePath(testElementModule, null, null);
        hasSpecExecutable = preferredSpecExecutablePath != null;
      }
      if (!hasSpecExecutable) {
        return null;
      }

      // setup configuration
      runConfiguration.setModule(testElementModule);
      // ALL_IN_FOLDER goes with the folder path and file mask set next.
      runConfiguration.setTestType(AbstractRubyTestsRunConfigurationParams.TestType.ALL_IN_FOLDER);
      runConfiguration.setTestsFolderPath(testFolder.getPath());
      // The default mask is applied only when the mask is empty or only whitespace, so a mask the
      // new configuration already carries is kept.
      if (StringUtil.isEmptyOrSpaces(runConfiguration.getTestFileMask())) {
        runConfiguration.setTestFileMask(RSpecRunConfiguration.DEFAULT_TESTS_SEARCH_MASK);
      }
      // The working directory is derived from the spec folder and module.
      RunConfigurationUIUtil.setWorkingDirectoryIfNotDefinedByUser(testFolder, runConfiguration, testElementModule);
      PreLoadUtil.setPreloadServersIfRunning(testElementModule, SupportedTestFramework.RSPEC, runConfiguration);
      RunConfigurationUtil.setRailsDefaultTestEnvironment(runConfiguration, testElementModule);
      JRubySdkUtil.enableObjectSpaceIfNotOverriddenByUser(runConfiguration);

      // Extensions run after every default above is set, so they see the completed configuration
      // together with the originating location.
      RubyRunConfigurationExtensionsManager.getInstance().extendCreatedConfiguration(
        runConfiguration, location
      );
      
      return settings;
    }

  /**
   * Returns -1 whatever it is given, so this producer always reports itself as ordered before the
   * other object.
   */
  public int compareTo(@NotNull final Object o) {
    return -1;
  }
}
