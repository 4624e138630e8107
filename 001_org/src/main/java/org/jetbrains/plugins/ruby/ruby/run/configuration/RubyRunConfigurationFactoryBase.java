/*
 * Builds Ruby run configurations for the platform. A function supplied by a subclass creates the
 * template configuration, which then gets default interpreter arguments and any extension
 * adjustments. Each configuration later copied from that template is bound to a module. The
 * function must be set, through the two-argument constructor or setFactoryMethod, before
 * createTemplateConfiguration runs; the one-argument constructor leaves it null.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.util.Function;
import com.intellij.util.PlatformUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

public class RubyRunConfigurationFactoryBase extends ConfigurationFactory{
  /**
   * Creates the bare configuration object for a project; createTemplateConfiguration is the only
   * reader.
   */
  private Function<Project, AbstractRubyRunConfiguration> factoryMethod;

  public RubyRunConfigurationFactoryBase(@NotNull final ConfigurationType type) {
    super(type);
  }

  public RubyRunConfigurationFactoryBase(@NotNull ConfigurationType type, Function<Project, AbstractRubyRunConfiguration> factoryMethod) {
    super(type);
    setFactoryMethod(factoryMethod);
  }

  @Override
  public boolean isApplicable(@NotNull Project project) {
    // Offered inside RubyMine regardless of SDK state, elsewhere only when a valid Ruby SDK
    // exists.
    return PlatformUtils.isRubyMine() || RubySdkType.hasValidRubySdk();
  }

  protected void setFactoryMethod(@NotNull final Function<Project, AbstractRubyRunConfiguration> factoryMethod) {
    this.factoryMethod = factoryMethod;
  }

  @Override
  public RunConfiguration createTemplateConfiguration(Project project) {
    final AbstractRubyRunConfiguration defaultRunConfiguration = factoryMethod.fun(project);
    // Defaults are applied before extensions run, so an extension sees them and can override them.
    initTemplateDefaultParams(defaultRunConfiguration);
    RubyRunConfigurationExtensionsManager.getInstance().extendTemplateConfiguration(defaultRunConfiguration);
    return defaultRunConfiguration;
  }

  @Override
  public RunConfiguration createConfiguration(String name, RunConfiguration template) {
    AbstractRubyRunConfiguration configuration = (AbstractRubyRunConfiguration)super.createConfiguration(name, template);
    // Passing a null module makes setDefaultModule pick one from the template's project.
    setDefaultModule(template.getProject(), null, configuration);
    return configuration;
  }

  protected void initTemplateDefaultParams(final AbstractRubyRunConfiguration config) {
    // Every template starts with the interpreter arguments collected from
    // RubyUtil.SYNC_IO_ARGUMENTS.
    config.setRubyArgs(RunConfigurationUtil.collectArguments(RubyUtil.SYNC_IO_ARGUMENTS));
  }

  protected void setDefaultModule(final Project project, @Nullable final Module module, AbstractRubyRunConfiguration configuration) {
    Module actualModule = module;
    // Example: with Ruby modules [core, web] and no module given, core is chosen; with none found,
    // the configuration keeps whatever module it already had.
    if (module == null) {
      final Module[] modules = RModuleUtil.getInstance().getAllModulesWithRubySupport(project);
      if (modules.length > 0) {
        actualModule = modules[0];
      }
    }

    if (actualModule != null) {
      initWithDefaultModule(configuration, actualModule);
    }
  }

  /**
   * Overridable hook; the base version only stores the module.
   */
  protected void initWithDefaultModule(AbstractRubyRunConfiguration configuration, @NotNull Module module) {
    configuration.setModule(module);
  }
}
