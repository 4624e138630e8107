/*
 * Runs a Ruby script or console process with the interpreter of a Ruby SDK, after checking that
 * SDK first. Both entry points call checkSdk, which shows or logs the validation error and stops
 * the launch. runRubyScript builds the command line itself and hands it to the SDK's runner, while
 * runRubyScriptInConsole puts the interpreter and sync IO keys ahead of the caller's arguments and
 * passes them to ConsoleRunner.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionMode;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;

public class RubyScriptRunner {

  /**
   * One shared instance returned instead of null when SDK validation fails, so callers get an
   * output object even on that path.
   */
  private static final ProcessOutput failedOutput = new ProcessOutput();
 
  private RubyScriptRunner() {
  }

  @Nullable
  public static ProcessOutput runRubyScript(final @NotNull Sdk sdk,
                                     @Nullable final Module module,
                                     final @NotNull String scriptPath,
                                     @Nullable final String workingDir,
                                     final @NotNull ExecutionMode mode,
                                     @Nullable String[] sdkParameters,
                                     @Nullable CmdlinePreprocessor preprocessor, final @NotNull String... arguments) throws ExecutionException {
    // Validation failures are reported here and never thrown; only a wrong kind of SDK additional
    // data below raises an exception.
    if (!checkSdk(sdk)) return failedOutput;
    // Acts as a flag (0 or 1) for whether SDK parameters exist, and doubles as their start index
    // right after the interpreter. With sdkParameters {"-w"} and arguments {"a","b"} the array has
    // 5 slots: interpreter, "-w", script, "a", "b".
    final int parameters = sdkParameters != null ? 1 : 0;
    // interpreter, optional sdk parameters, script path, then the arguments
    final String[] cmdLine = new String[2 + arguments.length + (sdkParameters != null ? sdkParameters.length : 0)];

    final SdkAdditionalData sdkAdditionalData = sdk.getSdkAdditionalData();
    if (!(sdkAdditionalData instanceof RubySdkAdditionalData)) {
      throw new IllegalArgumentException("Unexpected type of sdk addition data " + sdkAdditionalData);
    }
    cmdLine[0] = ((RubySdkAdditionalData)sdkAdditionalData).getInterpreterPath(sdk);
    if (sdkParameters != null) {
      System.arraycopy(sdkParameters, 0, cmdLine, parameters, sdkParameters.length);
    }

    // The runner depends on the module, and the same runner both maps the script path and launches
    // the process.
    final Runner runner = ((RubySdkAdditionalData)sdkAdditionalData).getRunner(module);
    // The script goes right after the SDK parameters, or at index 1 without them, and its path is
    // first converted by the runner's default mappings. A non-null but empty sdkParameters array
    // still puts it at index 1.
    cmdLine[parameters != 0 ? 1 + sdkParameters.length : 1] = runner.addDefaultMappings(null).convertToRemote(scriptPath);
    final int remainingCmdLineOffset = parameters != 0 ? 2 + sdkParameters.length : 2;
    System.arraycopy(arguments, 0, cmdLine, remainingCmdLineOffset, arguments.length);

    return runner.runInPath(workingDir, RModuleUtil.getInstance().getProject(module), null, mode, sdk, preprocessor, cmdLine);
  }

  public static void runRubyScriptInConsole(final @Nullable ProcessListener listener,
                                    final @Nullable Filter[] filters,
                                    final @Nullable AnAction[] actions,
                                    final @NotNull ConsoleRunner.ProcessLaunchMode processLaunchMode,
                                    final @NotNull String consoleTitle,
                                    final @NotNull RubyCommandLineArgumentsProvider provider,
                                    final @Nullable RunContentDescriptorFactory descriptor,
                                    final @Nullable String workingDir,
                                    final @Nullable Sdk sdk,
                                    final @NotNull Module module,
                                    boolean reuseAllowed) {
    // Returns quietly on failure because checkSdk has already shown the error dialog or logged it.
    if (!checkSdk(sdk)) return;
    // Holds after a successful check, since validateSDK rejects a null SDK first.
    assert sdk != null;

    // Sync IO keys are requested here, but getExecutableWithSyncIO leaves them out for JRuby SDKs.
    final String[] rubyKeys = RunnerUtil.getExecutableWithSyncIO(sdk, true);
    final MergingCommandLineArgumentsProvider argumentsProvider =
        new MergingCommandLineArgumentsProvider(rubyKeys, provider, null, null, sdk);
                            
   ConsoleRunner.run(module, null, listener, filters, actions,
                      processLaunchMode, consoleTitle, workingDir, argumentsProvider, descriptor, reuseAllowed);
  }

  /**
   * Turns validateSDK's exception into a boolean, reporting the message through
   * showExecutionErrorDialog.
   */
  private static boolean checkSdk(@Nullable final Sdk sdk) {
    try {
      RunnerUtil.validateSDK(sdk);
      return true;
    }
    catch (ExecutionException e) {
      RunnerUtil.showExecutionErrorDialog(e);
      return false;
    }
  }
}
