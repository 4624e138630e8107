/*
 * Starts a project with the machine's Ruby as its module's SDK, builds an IRB run configuration,
 * and starts it through the registered runner. It then feeds the running process in two ways: one
 * line written straight to its input, and the load-in-IRB action sending an editor's code. That
 * code ends with exit, so the process ends, and the console must show the output of both.
 */
package org.jetbrains.plugins.ruby.console.config;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.console.LoadInIrbConsoleAction;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.OutputStream;
import java.util.Map;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.*;

public class IrbRunConfigurationTypeTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  /**
   * Kept in fields so tearDown can remove the SDK and close the application even when the test
   * fails midway.
   */
  private Launcher launcher;
  private Sdk sdk;

  @After
  public void tearDown() {
    RubyTestHelper.dispose(launcher, sdk);
  }

  @Test(timeout = 30000)
  public void runsIrbOfTheModuleInterpreterOnWhatIsTyped() throws Exception {
    launcher = Launcher.start(folder.getRoot());
    RubySdkType type = RubySdkType.getInstance();
    // The version string is read from the suggested home, so the SDK carries the real Ruby
    // version.
    sdk = RubyTestHelper.addRubySdk(launcher, type.getVersionString(type.suggestHomePath()));
    Module module = RubyTestHelper.module(launcher);

    RunnerAndConfigurationSettings settings = RunManager.getInstance(launcher.getProject())
      .createRunConfiguration("irb", IrbRunConfigurationType.getInstance().getConfigurationFactories()[0]);
    IrbRunConfiguration configuration = (IrbRunConfiguration)settings.getConfiguration();
    // The default script path must point at irb; the path serves as the failure message.
    assertTrue(configuration.getScriptPath(), configuration.getScriptPath().contains("irb"));
    // --noprompt keeps IRB from printing prompts, so the console text holds only results to match.
    configuration.setScriptArgs("--noprompt");
    configuration.setWorkingDirectory(folder.getRoot().getPath());
    configuration.checkConfiguration();
    assertNotNull(configuration.getConfigurationEditor());

    RunContentDescriptor descriptor = RubyTestHelper.start(launcher, settings);
    // The input stream is closed when the try block ends, after both the typed line and the
    // action's code have been sent.
    try (OutputStream input = descriptor.getProcessHandler().getProcessInput()) {
      input.write("puts 6 * 7\n".getBytes(StandardCharsets.UTF_8));
      input.flush();
      // the action sends the file's code to the running IRB of the module
      File file = folder.newFile("a.rb");
      VirtualFile vFile = LocalFileSystem.getInstance().findFileByIoFile(file);
      Editor editor = EditorFactory.getInstance().createEditor(new DocumentImpl("puts 'from ' + 'file'\nexit"), launcher.getProject());
      // The event's data context looks up this map by data key name, giving the action the module,
      // file, editor and project.
      Map<String, Object> data = Map.of(LangDataKeys.MODULE.getName(), module, CommonDataKeys.VIRTUAL_FILE.getName(), vFile,
                                        CommonDataKeys.EDITOR.getName(), editor, CommonDataKeys.PROJECT.getName(), launcher.getProject());
      AnActionEvent event = new AnActionEvent(data::get, new Presentation(), "");
      LoadInIrbConsoleAction load = null;
      // Searches the registered actions extensions; if several instances exist, the last one found
      // is used.
      for (Object a : launcher.getApplication().getExtensions("actions")) if (a instanceof LoadInIrbConsoleAction) load = (LoadInIrbConsoleAction)a;
      load.update(event);
      assertTrue(event.getPresentation().isEnabled());
      load.actionPerformed(event);
    }
    descriptor.getProcessHandler().waitFor();
    assertEquals(Integer.valueOf(0), descriptor.getProcessHandler().getExitCode());
    String text = RubyTestHelper.consoleText(descriptor);
    // 6 * 7 prints 42 and the editor's code prints "from file"; both lines must appear.
    assertTrue(text, text.contains("42\n") && text.contains("from file\n"));
  }
}
