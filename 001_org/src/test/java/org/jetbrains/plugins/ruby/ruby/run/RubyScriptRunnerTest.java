/*
 * Runs a script twice against a Ruby SDK added for the test. The first run goes through
 * runRubyScript, which returns the collected output. The second goes through
 * runRubyScriptInConsole, which opens a run content descriptor whose console text is read
 * afterwards. The script prints its first argument and whether its working directory equals the
 * HERE environment variable, so each run checks arguments, working directory and environment
 * together. tearDown hands the launcher and the SDK to RubyTestHelper.dispose.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.ExecutionModes;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.*;

public class RubyScriptRunnerTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher launcher;
  private Sdk sdk;

  @After
  public void tearDown() {
    RubyTestHelper.dispose(launcher, sdk);
  }

  @Test(timeout = 60000)
  public void aScriptRunsForItsOutputAndInAConsole() throws Exception {
    File script = new File(folder.getRoot(), "hello.rb");
    Files.writeString(script.toPath(), "puts \"hello #{ARGV[0]} #{Dir.pwd == ENV['HERE']}\"\n");
    launcher = Launcher.start(folder.getRoot());
    sdk = RubyTestHelper.addRubySdk(launcher);
    RubySdkType.getInstance().getSdkAdditionalData(sdk);
    Module module = RubyTestHelper.module(launcher);
    // Used as both the working directory and HERE, so true in the output means the run started in
    // this directory.
    String here = folder.getRoot().getCanonicalPath();

    // The lambda adds HERE to the command line's environment, and world becomes ARGV[0].
    ProcessOutput output = RubyScriptRunner.runRubyScript(sdk, module, script.getPath(), here,
      new ExecutionModes.SameThreadMode(false, "hello", -1), null, cmd -> cmd.getEnvironment().put("HERE", here), "world");
    // Standard error is the failure message, so a failed run shows what ruby reported.
    assertEquals(output.getStderr(), "hello world true\n", output.getStdout());

    // Here the script path and the argument console travel in the provider's argument array, and
    // HERE travels in its environment map.
    RubyCommandLineArgumentsProvider provider = new MergingCommandLineArgumentsProvider(
      new String[]{script.getPath(), "console"}, null, null, Collections.singletonMap("HERE", here), sdk);
    RubyScriptRunner.runRubyScriptInConsole(null, null, null, ConsoleRunner.ProcessLaunchMode.SYNCHRONOUSLY_WITH_EDT, "hello", provider,
                                            null, here, sdk, module, false);
    // The console run's descriptor is the first one the run content manager holds. waitFor makes
    // sure the process has ended before the console text is read.
    RunContentDescriptor descriptor = RunContentManager.getInstance(launcher.getProject()).getAllDescriptors().get(0);
    descriptor.getProcessHandler().waitFor();
    assertTrue(RubyTestHelper.consoleText(descriptor).contains("hello console true"));
  }
}
