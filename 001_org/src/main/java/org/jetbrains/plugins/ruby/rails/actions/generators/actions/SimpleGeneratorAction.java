package org.jetbrains.plugins.ruby.rails.actions.generators.actions;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;

import java.util.Collections;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationType;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript.RubyRunConfiguration;

/**
 * Runs "rails generate NAME" in the Rails application of the module the action is used in.
 */
public class SimpleGeneratorAction extends AnAction implements DumbAware {
  @NonNls private static final String RAILS_SCRIPT = "rails";
  @NonNls private static final String GENERATE = "generate";
  private final String myGeneratorName;

  public SimpleGeneratorAction(@NotNull final String generatorName) {
    super(generatorName);
    myGeneratorName = generatorName;
  }

  @NotNull
  public String getGeneratorName() {
    return myGeneratorName;
  }

  /**
   * Hidden when a configurator hides it in the module.
   */
  public boolean isHidden(@NotNull final Module module) {
    for (GeneratorActionConfigurator configurator : Extensions.getExtensions(GeneratorActionConfigurator.EP_NAME)) {
      if (configurator.isHidden(this, module)) return true;
    }
    return false;
  }

  @Override
  public void update(final AnActionEvent e) {
    final Module module = RModuleUtil.getInstance().getModule(e.getDataContext());
    e.getPresentation().setEnabled(module != null && RModuleUtil.getInstance().findRubySdkForModule(module) != null);
  }

  @Override
  public void actionPerformed(final AnActionEvent e) {
    final Module module = RModuleUtil.getInstance().getModule(e.getDataContext());
    if (module == null) return;
    try {
      run(module);
    }
    catch (ExecutionException ex) {
      Messages.showErrorDialog(module.getProject(), ex.getMessage(), myGeneratorName);
    }
  }

  /**
   * Starts the generator and returns what shows its run.
   */
  @Nullable
  public RunContentDescriptor run(@NotNull final Module module) throws ExecutionException {
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    if (sdk == null) throw new ExecutionException(RBundle.message("sdk.no.specified"));
    final String railsScript = RailsUtil.getRailsScriptExecutablePath(module, RAILS_SCRIPT);
    if (railsScript == null) throw new ExecutionException("script/rails not found");
    final RunnerAndConfigurationSettings settings = RubyRunConfigurationType.getInstance().getRubyScriptFactory()
      .createConfigurationSettings(module, "rails generate " + myGeneratorName, railsScript, new String[]{GENERATE, myGeneratorName},
                                   Collections.<String, String>emptyMap());
    final RubyRunConfiguration configuration = (RubyRunConfiguration)settings.getConfiguration();
    configuration.setModule(module);
    final String home = RailsFacetUtil.getRailsAppHomeDirPath(module);
    if (home != null) configuration.setWorkingDirectory(home);
    final RubyRunner runner = new RubyRunner();
    return runner.execute(new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, settings, module.getProject()));
  }
}
