package org.jetbrains.plugins.ruby.ruby.run.filters;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.idea.Launcher;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.impl.ModuleRootManagerImpl;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationType;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

public class RStackTraceFilterTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test(timeout = 30000)
  public void backtraceOfRubyRunLinksToTheFailingLine() throws Exception {
    File lib = new File(folder.newFolder("lib"), "boom.rb");
    // The raise is on the second line, so the backtrace names boom.rb:2.
    Files.writeString(lib.toPath(), "def boom\n  raise 'no'\nend\n");
    File script = folder.newFile("main.rb");
    Files.writeString(script.toPath(), "require_relative 'lib/boom'\nboom\n");
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      String home = RubySdkType.getInstance().suggestHomePath();
      Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
      ((ModuleRootManagerImpl)ModuleRootManager.getInstance(module)).setSdk(new ProjectJdkImpl("ruby", RubySdkType.getInstance(), home, null));
      RunnerAndConfigurationSettings settings = RubyRunConfigurationType.getInstance().getRubyScriptFactory()
        .createConfigurationSettings(module, "main", script.getPath(), new String[0], Collections.<String, String>emptyMap());
      RubyRunner runner = new RubyRunner();
      // The runner returns the descriptor directly, and waitFor then blocks until the script has
      // exited.
      RunContentDescriptor descriptor = runner.execute(
        new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, settings, launcher.getProject()));
      descriptor.getProcessHandler().waitFor();
      ConsoleViewImpl console = (ConsoleViewImpl)descriptor.getExecutionConsole();

      List<Filter.Result> links = console.getHyperlinks();
      // Fails with the whole console text when nothing was linked.
      assertFalse(console.getText(), links.isEmpty());
      // The highlighted text of the first link, cut from the console text by its start and end
      // offsets.
      String linked = console.getText().substring(links.get(0).getHighlightStartOffset(), links.get(0).getHighlightEndOffset());
      assertTrue(linked, linked.endsWith("lib/boom.rb:2"));
      OpenSrcFileHyperlinkInfo info = (OpenSrcFileHyperlinkInfo)links.get(0).getFirstHyperlinkInfo();
      OpenFileDescriptor place = info.getDescriptor();
      assertEquals(lib.getCanonicalPath(), new File(place.getFile().getPath()).getCanonicalPath());
      assertEquals(1, place.getLine());
      info.navigate(launcher.getProject());
      // "def boom\n".length() is 9, the offset where the second line starts.
      assertEquals("def boom\n".length(), FileEditorManager.getInstance(launcher.getProject()).getSelectedTextEditor().getCaretModel().getOffset());

      // The second argument is the console length at the end of the line, as the platform's Filter
      // API takes it. missing.rb is not in the project, so no link is made.
      assertNull(new RStackTraceFilter(launcher.getProject()).applyFilter("missing.rb:3: syntax error\n", 100));
    }
    finally {
      launcher.getApplication().dispose();
    }
  }
}
