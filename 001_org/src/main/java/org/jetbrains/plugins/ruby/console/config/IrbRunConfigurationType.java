/*
 * Registers the IRB console run configuration type, with a single factory that creates
 * IrbRunConfiguration objects. When a new configuration gets its default module, the factory sets
 * its script to the IRB executable found for that module's Ruby SDK. The display name, description
 * and icon come from RBundle and RubyIcons.
 */
package org.jetbrains.plugins.ruby.console.config;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.Function;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.console.IrbUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationFactoryBase;

/**
 * Run configurations of IRB consoles: IRB's script run by the module's interpreter, with its output in a console.
 */
public class IrbRunConfigurationType implements ConfigurationType {
  @NonNls public static final String ID = "IrbRunConfigurationType";

  private final ConfigurationFactory factory = new RubyRunConfigurationFactoryBase(this) {
    {
      // The factory method is set in an instance initializer of the anonymous subclass; the field
      // factory it refers to is already assigned by the time fun is called.
      setFactoryMethod(new Function<Project, AbstractRubyRunConfiguration>() {
        @Override
        public AbstractRubyRunConfiguration fun(final Project project) {
          return new IrbRunConfiguration(project, factory);
        }
      });
    }

    /**
     * A new console runs the IRB of the module's interpreter.
     */
    @Override
    protected void initWithDefaultModule(final AbstractRubyRunConfiguration configuration, @NotNull final Module module) {
      super.initWithDefaultModule(configuration, module);
      // With no Ruby SDK, or no IRB found for it, the script path is left as it was, for the user
      // to fill in.
      final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
      final String irb = sdk != null ? IrbUtil.getIRBExecutable(sdk) : null;
      if (irb != null) {
        ((IrbRunConfiguration)configuration).setScriptPath(irb);
      }
    }
  };

  public static IrbRunConfigurationType getInstance() {
    return ConfigurationTypeUtil.findConfigurationType(IrbRunConfigurationType.class);
  }

  public String getDisplayName() {
    return RBundle.message("irb.run.configuration.type.name");
  }

  public String getConfigurationTypeDescription() {
    return RBundle.message("irb.run.configuration.type.description");
  }

  public Icon getIcon() {
    return RubyIcons.Ruby.Configuration.Ruby_script;
  }

  @NotNull
  public String getId() {
    return ID;
  }

  public ConfigurationFactory[] getConfigurationFactories() {
    // A new array is returned on each call, always holding the one factory.
    return new ConfigurationFactory[]{factory};
  }
}
