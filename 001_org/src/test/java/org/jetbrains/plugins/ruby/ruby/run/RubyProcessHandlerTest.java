/*
 * Runs real ruby scripts through RubyProcessHandler. start writes the script to a temporary file
 * and builds a RubyCommandLine that puts RubyUtil.SYNC_IO_ARGUMENTS before the script path and the
 * argument arg. It then creates the handler, attaches a listener that collects standard output and
 * starts notification. One test checks that the script still sees itself as the main program and
 * gets its argument. The other checks that destroyProcess lets the script's INT trap run and set
 * the exit code.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.util.Key;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

public class RubyProcessHandlerTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private RubyProcessHandler start(String script, StringBuilder out) throws Exception {
    File file = folder.newFile();
    Files.writeString(file.toPath(), script);
    RubyCommandLine commandLine = new RubyCommandLine(LocalRunner.getRunner(null), false);
    commandLine.setExePath("ruby");
    // These arguments come before the script path, so they go to ruby itself and the script sees
    // only arg in ARGV.
    commandLine.addParameters(RubyUtil.SYNC_IO_ARGUMENTS);
    commandLine.addParameters(file.getPath(), "arg");
    commandLine.setWorkDirectory(folder.getRoot());
    RubyProcessHandler handler = RubyProcessHandler.createProcessHandler(commandLine.createProcess(), commandLine, "RubyRunner");
    handler.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        // Appends are synchronized on out because listener events can arrive on a thread other
        // than the test's.
        if (outputType == ProcessOutputTypes.STDOUT) synchronized (out) { out.append(event.getText()); }
      }
    });
    // The listener is attached before startNotify, so output from the start of the run reaches it.
    handler.startNotify();
    return handler;
  }

  @Test(timeout = 20000)
  public void runsScriptThroughSyncIoLoader() throws Exception {
    StringBuilder out = new StringBuilder();
    // $0 == __FILE__ must be true even though the loader arguments come first, and ARGV must be
    // exactly ["arg"].
    RubyProcessHandler handler = start("puts [$0 == __FILE__, ARGV].inspect\n", out);
    handler.waitFor();
    assertEquals(Integer.valueOf(0), handler.getExitCode());
    assertEquals("[true, [\"arg\"]]\n", out.toString());
  }

  @Test(timeout = 20000)
  public void stopsRunProcessSoftly() throws Exception {
    StringBuilder out = new StringBuilder();
    // The script installs its INT trap before printing up, and the loop below waits for up. The
    // stop therefore cannot arrive before the trap exists, and the timeout ends the test if up
    // never appears.
    RubyProcessHandler handler = start("trap('INT') { puts 'bye'; exit 3 }\nputs 'up'\nsleep\n", out);
    while (!out.toString().contains("up")) Thread.sleep(20);
    handler.destroyProcess();
    handler.waitFor();
    // Exit code 3 and the bye line both come from the INT trap, so the script was stopped through
    // its signal handler.
    assertEquals(Integer.valueOf(3), handler.getExitCode());
    assertEquals("up\nbye\n", out.toString());
  }
}
