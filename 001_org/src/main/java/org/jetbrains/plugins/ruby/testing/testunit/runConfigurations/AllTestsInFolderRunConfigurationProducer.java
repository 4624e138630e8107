/*
 * Creates an all-tests-in-folder Test::Unit run configuration from a directory.
 * createRunConfiguration gives up with null when the directory's module lacks Ruby support.
 * Otherwise it has the RunManager create the settings and fills in the module, test type, folder
 * path, file mask and working directory. It then applies Rails, preload-server and JRuby defaults,
 * and lets registered extensions adjust the configuration last. getFolderPath reads the folder
 * back from such a configuration.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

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
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

/**
 * @noinspection CloneableClassWithoutClone
 */
public class AllTestsInFolderRunConfigurationProducer extends AbstractAllInFolderRunConfigurationProducer implements Cloneable {
  public AllTestsInFolderRunConfigurationProducer() {
    super(TestUnitRunConfigurationType.getInstance(), RTestUnitRunConfiguration.class);
  }

  /**
   * Assumes the given parameters belong to an RTestUnitRunConfiguration; any other type fails with
   * a ClassCastException.
   */
  @Override
  protected String getFolderPath(final AbstractRubyTestsRunConfigurationParams runConfiguration) {
    return ((RTestUnitRunConfiguration)runConfiguration).getTestsFolderPath();
  }

  @Nullable
  protected RunnerAndConfigurationSettings createRunConfiguration(@NotNull final PsiDirectory psiDirectory,
                                                                  @NotNull final Location sourceLocation) {
    final Project project = psiDirectory.getProject();
    final VirtualFile folder = psiDirectory.getVirtualFile();
    final Module module = ModuleUtilCore.findModuleForPsiElement(psiDirectory);

    // Directories outside a Ruby-enabled module yield null, and no settings are created for them.
    if (!RModuleUtil.getInstance().hasRubySupport(module)) {
      return null;
    }

    // The default name is built from the bundle message with the folder's name and the module's
    // name.
    final String configurationName = RBundle.message("run.configuration.test.default.name", folder.getName(), module.getName());
    final RunnerAndConfigurationSettings runnerAndConfigurationSettings =
        RunManager.getInstance(project).createRunConfiguration(configurationName, getConfigurationFactory());
    // The cast relies on the factory from getConfigurationFactory producing
    // RTestUnitRunConfiguration instances.
    final RTestUnitRunConfiguration condition = (RTestUnitRunConfiguration)runnerAndConfigurationSettings.getConfiguration();
    condition.setModule(module);
    condition.setTestType(AbstractRubyTestsRunConfigurationParams.TestType.ALL_IN_FOLDER);
    //noinspection ConstantConditions
    condition.setTestsFolderPath(folder.getPath());
    // Only an empty or whitespace-only mask is replaced by the default, so a mask already set on
    // the new configuration survives.
    if (StringUtil.isEmptyOrSpaces(condition.getTestFileMask())) {
      condition.setTestFileMask(RTestUnitRunConfiguration.DEFAULT_TESTS_SEARCH_MASK);
    }
    // The working directory is chosen from the folder and module by the shared helper in
    // TestUnitRunConfigurationProducer, after the folder path and mask are set.
    TestUnitRunConfigurationProducer.determineAndSetWorkingDir(folder, condition, module);

    // Environment defaults follow: the Rails test environment for the module, any running preload
    // servers for Test::Unit, and the JRuby object-space option unless the user has overridden it.
    RunConfigurationUtil.setRailsDefaultTestEnvironment(condition, module);
    PreLoadUtil.setPreloadServersIfRunning(module, SupportedTestFramework.TEST_UNIT, condition);
    JRubySdkUtil.enableObjectSpaceIfNotOverriddenByUser(condition);

    // Allow extensions to do something to run configuration after created.
    RubyRunConfigurationExtensionsManager.getInstance().extendCreatedConfiguration(condition, sourceLocation);

    return runnerAndConfigurationSettings;
  }

  /**
   * Always returns -1, whatever object it is compared with.
   */
  public int compareTo(final Object o) {
    return -1;
  }
}
