/*
 * Builds the process command line for a Capistrano run configuration: createRunCommandLine hands
 * the configuration and runner id to the static createCommandLine, which starts from the default
 * Ruby command line data. When a Capistrano executable is found for the SDK and module, it appends
 * that script followed by the stage, task words, task arguments and optional trace flag; otherwise
 * the default data is returned unchanged.
 */
package org.jetbrains.plugins.ruby.tasks.capistrano.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.tasks.capistrano.CapistranoUtil;
import org.jetbrains.plugins.ruby.tasks.capistrano.run.configuration.CapistranoRunConfiguration;

public class CapistranoRunCommandLineState extends RubyAbstractCommandLineState {
  @NonNls
  private static final String RUNNER_ID="ruby.capistrano.runner";

  public CapistranoRunCommandLineState(final CapistranoRunConfiguration config_, @NotNull final ExecutionEnvironment environment_) {
    super(config_, environment_, false);
  }


  /**
   * Narrows the inherited configuration to the Capistrano type passed in by the constructor.
   */
  public CapistranoRunConfiguration getConfig() {
    return (CapistranoRunConfiguration)super.getConfig();
  }

  @Override
  protected RubyCommandLineData createRunCommandLine() throws ExecutionException {
    return createCommandLine(getConfig(), getRunnerId());
  }

  /**
   * Static so the same command line can be built from a configuration without a state instance;
   * the SDK must already be set, as the assert requires.
   */
  public static RubyCommandLineData createCommandLine(@NotNull final CapistranoRunConfiguration config, String runnerId) throws ExecutionException {
    final RubyCommandLineData data = createDefaultCommandLine(config, runnerId);

    final Sdk sdk = config.getSdk();
    assert sdk != null;

    final String capistranoExecutable = CapistranoUtil.getCapistranoExecutable(sdk, config.getModule());
    // With no executable found the caller still gets the default Ruby command line, just without
    // the Capistrano script or its parameters.
    if (capistranoExecutable != null) {
      final RubySdkAdditionalData sdkData = RubySdkUtil.getRubySdkAdditionalData(sdk);
      final GeneralCommandLine commandLine = data.getUserData(RubyCommandLineData.COMMAND_LINE_KEY);
      assert commandLine != null;
      // The returned group is where every later parameter goes, so they all follow the Capistrano
      // script in this order: stage, task, args, trace.
      final ParamsGroup params = addExecutionScriptGroup(
        RUNNER_ID, data, commandLine,
        sdkData.getRunner(config.getModule()).addDefaultMappings(config.getMappingSettings()),
        sdkData.getSdkSystemAccessor(),
        capistranoExecutable
      );
      String stage = config.getStage();
      if (!stage.isEmpty()){
        params.addParameter(stage);
      }
      String mainTargetGoal = config.getTaskName();
      // A multi-word task name becomes separate arguments, e.g. "deploy:setup   db" splits on the
      // whitespace run into "deploy:setup" and "db".
      for (String targetPart : mainTargetGoal.split("\\s+")) {
        params.addParameter(targetPart);
      }

      String taskArgs = config.getTaskArgs();
      // Checked because "".split returns one empty string, which would otherwise be passed as an
      // empty argument.
      if(!taskArgs.isEmpty()){
        for (String args : taskArgs.split("\\s+")) {
          params.addParameter(args);
        }
  
      }
      if (config.isOptionTraceEnabled()) {
        params.addParameter("--trace");
      }
    }
    return data;
  }
}
