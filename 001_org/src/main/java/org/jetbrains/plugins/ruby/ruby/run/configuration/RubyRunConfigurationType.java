/*
 * Declares the Ruby script run configuration type. The type owns exactly one factory, an inner
 * class whose creation function builds RubyRunConfiguration objects tied to that factory. Callers
 * reach the registered instance through getInstance and can use createConfigurationSettings to
 * build ready-made settings for a module, script, arguments and environment. Settings built this
 * way use the module passed in, not the default-module lookup in the base factory.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Function;

import icons.RubyIcons;

import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript.RubyRunConfiguration;

public class RubyRunConfigurationType implements ConfigurationType {
  /**
   * The inner factory captures this type instance, which it passes to its base constructor as its
   * configuration type.
   */
  private final ConfigurationFactory factory = new RubyRunConfigurationFactory();

  @NonNls public static final String ID = "RubyRunConfigurationType";

  public String getDisplayName() {
    return RBundle.message("run.configuration.type.name");
  }

  public String getConfigurationTypeDescription() {
    return RBundle.message("run.configuration.type.description");
  }

  public Icon getIcon() {
    return RubyIcons.Ruby.Configuration.Ruby_script;
  }

  @NotNull
  public String getId() {
    return ID;
  }

  public ConfigurationFactory[] getConfigurationFactories() {
    // A fresh one-element array is built on each call, so callers cannot replace the stored
    // factory through it.
    return new ConfigurationFactory[]{factory};
  }

  public RubyRunConfigurationFactory getRubyScriptFactory() {
    // The field is only ever assigned a RubyRunConfigurationFactory, which this cast depends on.
    return (RubyRunConfigurationFactory)factory;
  }

  public static RubyRunConfigurationType getInstance() {
    // Returns the instance the platform registered rather than a new object.
    return ConfigurationTypeUtil.findConfigurationType(RubyRunConfigurationType.class);
  }

  public class RubyRunConfigurationFactory extends RubyRunConfigurationFactoryBase{
    public RubyRunConfigurationFactory() {
      super(RubyRunConfigurationType.this, new Function<Project, AbstractRubyRunConfiguration>() {
        @Override
        public AbstractRubyRunConfiguration fun(final Project project) {
          // Reads the outer factory field when the template is created, after construction has
          // finished, so the field already holds this factory.
          return new RubyRunConfiguration(project, factory);
       }
      });
    }

    public RunnerAndConfigurationSettings createConfigurationSettings(@NotNull Module module,
                                                                      @NotNull String configurationDesiredName,
                                                                      @NotNull String scriptPath,
                                                                      @NotNull String[] scriptArgs,
                                                                      @NotNull Map<String, String> additionalEnvs) {

      final RunnerAndConfigurationSettings settings =
        RunConfigurationUtil.createSettings(module.getProject(), this, "");
      final RubyRunConfiguration configuration = (RubyRunConfiguration)settings.getConfiguration();
      initConfiguration(module, configuration, configurationDesiredName, scriptPath, scriptArgs, additionalEnvs);
      return settings;
    }

    private void initConfiguration(Module module,
                                   RubyRunConfiguration configuration,
                                   @NotNull String configurationDesiredName,
                                   @NotNull String scriptPath,
                                   @NotNull String[] scriptArgs,
                                   @NotNull Map<String, String> additionalEnvs) {
      configuration.setName(configurationDesiredName);
      configuration.setScriptPath(scriptPath);
      // If the joined arguments are empty, as for a zero-length array, the configuration's
      // existing script arguments are left as they are.
      final String scriptArgsString = RunConfigurationUtil.argsToString(scriptArgs);
      if (!StringUtil.isEmpty(scriptArgsString)) {
        configuration.setScriptArgs(scriptArgsString);
      }
      Map<String, String> rc = configuration.getEnvs();
      // Each extra variable is put into the map from getEnvs; a key already there takes the new
      // value.
      for (Map.Entry<String, String> entry : additionalEnvs.entrySet()) {
        rc.put(entry.getKey(), entry.getValue());
      }
      // Binds the given module directly through the base-class hook instead of choosing the
      // project's first Ruby module.
      initWithDefaultModule(configuration, module);
    }

  }
}
