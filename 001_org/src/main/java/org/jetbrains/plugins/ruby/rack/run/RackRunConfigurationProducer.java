/*
 * Offers a Rack run configuration when the context location is a file that RackUtil accepts as a
 * rack config. findExistingByElement first looks for an existing Rack configuration whose script
 * path equals that file's path. Otherwise createConfigurationByElement checks the project, the
 * file and the rack-config test, then hands off to createRackRunConfiguration. That method builds
 * the settings, binds them to the file's module, fills in the working directory, config name and
 * Ruby arguments, and lets extensions adjust them. The source element is recorded only when
 * creation succeeds, and getSourceElement returns it.
 */
package org.jetbrains.plugins.ruby.rack.run;

import com.intellij.execution.Location;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.junit.RuntimeConfigurationProducer;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rack.RackUtil;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationExtensionsManager;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUIUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;

public class RackRunConfigurationProducer extends RuntimeConfigurationProducer {
  /**
   * Written only at the end of a successful createRackRunConfiguration, so a failed attempt leaves
   * the value from the last success in place.
   */
  private PsiElement sourceElement;

  public RackRunConfigurationProducer() {
    super(RackRunConfigurationType.getInstance());
  }

  public PsiElement getSourceElement() {
    return sourceElement;
  }

  @Override
  protected RunnerAndConfigurationSettings findExistingByElement(Location location,
                                                                 @NotNull List<RunnerAndConfigurationSettings> existingConfigurations,
                                                                 ConfigurationContext context) {
    // The first match in list order wins, and configurations of other types are skipped. The match
    // is exact string equality between the location file's full path and the stored script path,
    // so "/app/config.ru" matches only a stored "/app/config.ru".
    for (RunnerAndConfigurationSettings existingConfiguration : existingConfigurations) {
      RunConfiguration configuration = existingConfiguration.getConfiguration();
      if (configuration instanceof RackRunConfiguration) {
        final String rackScriptPath = ((RackRunConfiguration)configuration).getRackScriptPath();
        VirtualFile file = location.getVirtualFile();
        if (rackScriptPath != null &&
            file != null &&
            file.getPath().equals(rackScriptPath)) {
          return existingConfiguration;
        }
      }
    }
    return null;
  }

  @Override
  protected RunnerAndConfigurationSettings createConfigurationByElement(Location location, ConfigurationContext context) {
    Project project = context.getProject();
    if (project == null) return null;

    final VirtualFile file = location.getVirtualFile();
    if (file == null) {
      return null;
    }

    // Any file that RackUtil does not accept as a rack config ends creation here, so this producer
    // stays silent for ordinary Ruby files.
    if (!RackUtil.isRackConfig(project, file)) {
      return null;
    }

    // The file name doubles as the presentable name, so a file named config.ru yields a
    // configuration called "config.ru".
    return createRackRunConfiguration(project, file, location.getPsiElement(), location, file.getName());
  }

  @Nullable
  private RunnerAndConfigurationSettings createRackRunConfiguration(Project project,
                                                                    @NotNull VirtualFile file,
                                                                    PsiElement sourceElement,
                                                                    @NotNull Location location,
                                                                    @Nullable final String presentableName) {
    // The factory comes from the Rack type passed to the constructor, which is why the casts that
    // follow to AbstractRubyRunConfiguration and then RackRunConfiguration hold.
    final RunnerAndConfigurationSettings settings =
      RunManager.getInstance(project).createRunConfiguration(presentableName, getConfigurationFactory());
    final AbstractRubyRunConfiguration configuration = (AbstractRubyRunConfiguration)settings.getConfiguration();

    final Module module = ModuleUtil.findModuleForFile(file, project);

    configuration.setModule(module);
    // The module is assigned before this check, but when the file belongs to no module the new
    // settings are dropped and null is returned.
    if (module == null) return null;

    // Fills the working directory from the file and module only when the user has not already set
    // one.
    RunConfigurationUIUtil.setWorkingDirectoryIfNotDefinedByUser(file, configuration, module);

    final RackRunConfiguration rackRunConfig = (RackRunConfiguration)configuration;
    // Only the bare file name is stored here, not its full path.
    rackRunConfig.setConfig(file.getName());
    // Collects the synchronous-IO arguments from RubyUtil and installs them as the Ruby
    // interpreter arguments.
    RunConfigurationUtil.setupRubyArgs(rackRunConfig, RunConfigurationUtil.collectArguments(RubyUtil.SYNC_IO_ARGUMENTS));

    // extend
    RubyRunConfigurationExtensionsManager.getInstance().extendCreatedConfiguration(rackRunConfig, location);

    // Set only after every earlier step has succeeded, so getSourceElement reflects the
    // configuration that was actually returned.
    this.sourceElement = sourceElement;
    return settings;
  }

  /**
   * Returns -1 for any argument, so this producer never compares as equal to or greater than
   * another one, not even itself.
   */
  public int compareTo(Object o) {
    return -1; // display rack up tasks first
  }
}
