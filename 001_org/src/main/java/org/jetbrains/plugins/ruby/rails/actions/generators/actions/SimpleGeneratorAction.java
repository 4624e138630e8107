/*
 * One action per generator name, as listed by the generators group. actionPerformed picks a panel
 * by the name, fills it from the module cache's GeneratorOptions, shows it in a dialog that
 * refuses blank arguments, and saves the choices back. It then builds a Ruby script run
 * configuration for the rails script with "generate NAME" plus the panel's arguments and starts it
 * in the Rails application's home directory. A failure to start shows an error dialog titled with
 * the generator name.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators.actions;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ParametersList;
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
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ArrayUtil;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.actions.generators.GeneratorPanel;
import org.jetbrains.plugins.ruby.rails.actions.generators.GeneratorsModuleCache;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.special.GenerateModelPanel;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.special.GenerateScaffoldPanel;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationType;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript.RubyRunConfiguration;

/**
 * Runs "rails generate NAME" in the Rails application of the module the action is used in, with the
 * arguments and options chosen in the generator's panel.
 */
public class SimpleGeneratorAction extends AnAction implements DumbAware {
  @NonNls private static final String RAILS_SCRIPT = "rails";
  @NonNls private static final String GENERATE = "generate";
  @NonNls private static final String SCAFFOLD = "scaffold";
  @NonNls private static final String RAILS_ENV = "RAILS_ENV";
  /**
   * The name as passed after generate on the command line; it is also the menu text.
   */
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
    // One configurator returning true is enough to hide the generator; with no configurators
    // registered, nothing is hidden.
    for (GeneratorActionConfigurator configurator : Extensions.getExtensions(GeneratorActionConfigurator.EP_NAME)) {
      if (configurator.isHidden(this, module)) return true;
    }
    return false;
  }

  @Override
  public void update(final AnActionEvent e) {
    final Module module = RModuleUtil.getInstance().getModule(e.getDataContext());
    // Only the SDK is checked here; run reports a missing rails script when the user starts it.
    e.getPresentation().setEnabled(module != null && RModuleUtil.getInstance().findRubySdkForModule(module) != null);
  }

  @Override
  public void actionPerformed(final AnActionEvent e) {
    final Module module = RModuleUtil.getInstance().getModule(e.getDataContext());
    if (module == null) return;
    final GeneratorPanel panel = createPanel(module);
    // Cancel ends here, so nothing is saved or run.
    if (!showDialog(module, panel)) return;
    // Settings are saved before the run, so the choices are kept even when starting fails.
    panel.saveSettings(module.getProject());
    try {
      run(module, panel);
    }
    catch (ExecutionException ex) {
      Messages.showErrorDialog(module.getProject(), ex.getMessage(), myGeneratorName);
    }
  }

  /**
   * The panel the generator's arguments and options are chosen in, filled with the choices of the
   * last run in the module: the scaffold generators' own, else the model generator's.
   */
  @NotNull
  public GeneratorPanel createPanel(@NotNull final Module module) {
    // The scaffold panel is used for "scaffold", "x_scaffold" or "ns:scaffold"; "rspec_scaffold"
    // gets it, but "scaffold_controller" matches none of the three and gets the model panel, as
    // every other name does.
    final GeneratorPanel panel = SCAFFOLD.equals(myGeneratorName) || myGeneratorName.endsWith("_" + SCAFFOLD) ||
                                 myGeneratorName.endsWith(":" + SCAFFOLD)
                                 ? new GenerateScaffoldPanel(myGeneratorName, module) : new GenerateModelPanel(myGeneratorName, module);
    // Both panels are filled from the one options object of the module cache, so the last choices
    // carry over to the next generator of the module.
    panel.initPanel(GeneratorsModuleCache.getInstance(module).getOptions(), module);
    return panel;
  }

  private boolean showDialog(@NotNull final Module module, @NotNull final GeneratorPanel panel) {
    final DialogWrapper dialog = new DialogWrapper(module.getProject()) {
      {
        setTitle(RBundle.message("dialog.generate.title", myGeneratorName));
        init();
      }

      @Override
      protected JComponent createCenterPanel() {
        final JPanel center = new JPanel(new BorderLayout());
        center.add(panel.getContent(), BorderLayout.CENTER);
        final JComponent options = panel.getOptionsPanel();
        // The options panel goes to the right only when there is one; the model panel has one only
        // for the model generator.
        if (options != null) center.add(options, BorderLayout.EAST);
        return center;
      }

      @Override
      public JComponent getPreferredFocusedComponent() {
        return panel.getPreferredFocusedComponent();
      }

      @Override
      protected void doOKAction() {
        // Blank or all-whitespace arguments keep the dialog open with an error, so a generator is
        // never started without them.
        if (StringUtil.isEmptyOrSpaces(panel.getDataToValidate())) {
          setErrorText(RBundle.message("dialog.generate.error.no.arguments"));
          return;
        }
        super.doOKAction();
      }
    };
    // True only when OK closed the dialog.
    return dialog.showAndGet();
  }

  /**
   * Starts "rails generate NAME" with the panel's arguments, in the panel's environment, and returns
   * what shows its run.
   */
  @Nullable
  public RunContentDescriptor run(@NotNull final Module module, @NotNull final GeneratorPanel panel) throws ExecutionException {
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    if (sdk == null) throw new ExecutionException(RBundle.message("sdk.no.specified"));
    final String railsScript = RailsUtil.getRailsScriptExecutablePath(module, RAILS_SCRIPT);
    if (railsScript == null) throw new ExecutionException("script/rails not found");
    // Example: arguments "Post title:string --pretend" for model give generate, model, Post,
    // title:string, --pretend; ParametersList.parse splits the panel string at whitespace, so the
    // leading space before each flag adds no empty argument.
    final List<String> args = new ArrayList<String>(Arrays.asList(GENERATE, myGeneratorName));
    args.addAll(ParametersList.parse(panel.getGeneratorArgs()));
    final String environment = panel.getEnvironment();
    final RunnerAndConfigurationSettings settings = RubyRunConfigurationType.getInstance().getRubyScriptFactory()
      .createConfigurationSettings(module, "rails generate " + myGeneratorName, railsScript, ArrayUtil.toStringArray(args),
                                   environment.isEmpty() ? Collections.<String, String>emptyMap() : Collections.singletonMap(RAILS_ENV, environment));
    // The cast relies on the Ruby script factory creating a RubyRunConfiguration.
    final RubyRunConfiguration configuration = (RubyRunConfiguration)settings.getConfiguration();
    configuration.setModule(module);
    final String home = RailsFacetUtil.getRailsAppHomeDirPath(module);
    // Without a Rails home path the configuration keeps its default working directory.
    if (home != null) configuration.setWorkingDirectory(home);
    final RubyRunner runner = new RubyRunner();
    return runner.execute(new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, settings, module.getProject()));
  }
}
