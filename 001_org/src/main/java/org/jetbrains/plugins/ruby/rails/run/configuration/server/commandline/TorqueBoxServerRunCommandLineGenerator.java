package org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;

/**
 * TorqueBox serves an application only once it is deployed to it: "torquebox deploy" is run in the
 * application's folder before the server is started with "torquebox run", which takes the address and
 * port as the default layout has them and the environment from RAILS_ENV.
 */
public class TorqueBoxServerRunCommandLineGenerator extends BaseRailsServerRunCommandLineGenerator {
  public TorqueBoxServerRunCommandLineGenerator(RailsServerRunConfiguration config) {
    super(config);
  }

  @Override
  @Nullable
  public String getServerScript(boolean debugModeOn) {
    final Sdk sdk = myConfig.getSdk();
    return sdk != null
           ? GemUtil.getGemExecutableRubyScriptPath(myConfig.getModule(), sdk, myConfig.getServerType(), myConfig.getServerType())
           : null;
  }

  @Override
  public void addEnvironmentParameter(@NotNull String railsEnvironment, @NotNull ParamsGroup params) {
    // the environment goes in RAILS_ENV (addEnvironmentVariables)
  }

  @Override
  public void addServerParameter(@NotNull String server, @NotNull ParamsGroup params, boolean debugModeOn) {
    params.addParameter("run");
  }

  @Override
  public void addEnvironmentVariables(RailsServerRunConfiguration config, RubyCommandLineData data, String executorId)
    throws ExecutionException {
    final GeneralCommandLine command = data.getUserData(RubyCommandLineData.COMMAND_LINE_KEY);
    if (command != null && !StringUtil.isEmpty(config.getRailsEnvironmentType())) {
      command.getEnvironment().put("RAILS_ENV", config.getRailsEnvironmentType());
    }
    doDeploy(config, config.getServerType(), "");
  }

  /**
   * Deploys the configuration's application with the executable of the named gem (its own name too),
   * under the context path when one is given, and waits for the deployment to end.
   */
  public static void doDeploy(@NotNull AbstractRubyRunConfiguration config, @NotNull String gemName, @NotNull String contextPath)
    throws ExecutionException {
    final Sdk sdk = config.getSdk();
    final String scriptPath = sdk != null ? GemUtil.getGemExecutableRubyScriptPath(config.getModule(), sdk, gemName, gemName) : null;
    if (scriptPath == null) {
      throw new ExecutionException("The " + gemName + " executable is not found in the gems of the SDK");
    }
    final GeneralCommandLine commandLine = new GeneralCommandLine(sdk.getHomePath(), scriptPath, "deploy");
    final String workingDirectory = config.getWorkingDirectory();
    if (!StringUtil.isEmpty(workingDirectory)) {
      commandLine.setWorkDirectory(workingDirectory);
      commandLine.addParameter(workingDirectory);
    }
    if (!contextPath.isEmpty()) {
      commandLine.addParameter("--context-path=" + contextPath);
    }
    commandLine.setRedirectErrorStream(true);
    final Process process = commandLine.createProcess();
    try {
      process.getOutputStream().close();
      final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      if (process.waitFor() != 0) {
        throw new ExecutionException("Cannot deploy to " + gemName + ": " + output);
      }
    }
    catch (IOException e) {
      throw new ExecutionException(e.getMessage());
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new ExecutionException(e.getMessage());
    }
  }
}
