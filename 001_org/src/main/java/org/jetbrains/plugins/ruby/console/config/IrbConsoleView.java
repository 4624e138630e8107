/*
 * The console view of an IRB run, which also sends code to that run. attachToProcess records the
 * process handler, and executeCode writes the editor's selection or whole text to that process's
 * input. isIrbConsole lets a caller pick the console that belongs to a given module and IRB
 * executable.
 */
package org.jetbrains.plugins.ruby.console.config;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.console.RubyCodeExecutor;

/**
 * The console of an IRB run: shows IRB's output and sends the code it is given to IRB's input.
 */
public class IrbConsoleView extends ConsoleViewImpl implements RubyCodeExecutor {
  private final IrbRunConfiguration myConfiguration;
  private ProcessHandler myProcessHandler;

  public IrbConsoleView(@NotNull final IrbRunConfiguration configuration) {
    super(configuration.getProject(), false);
    myConfiguration = configuration;
  }

  @Override
  public void attachToProcess(final ProcessHandler processHandler) {
    super.attachToProcess(processHandler);
    // The handler is kept so that code can be sent later; until a process is attached, executeCode
    // fails.
    myProcessHandler = processHandler;
  }

  public boolean isIrbConsole(@NotNull final Module module, @NotNull final String irbExecutable) {
    // The module is matched by identity, and the executable is converted to '/' separators before
    // it is compared with the configuration's script path, so "C:\ruby\bin\irb" matches
    // "C:/ruby/bin/irb".
    return module == myConfiguration.getModule() &&
           FileUtil.toSystemIndependentName(irbExecutable).equals(myConfiguration.getScriptPath());
  }

  public void executeCode(@NotNull final Module module, @NotNull final Editor editor, @NotNull final VirtualFile file) throws IOException {
    // A missing or finished process is reported as an IOException, the same way a failed write
    // would be.
    if (myProcessHandler == null || myProcessHandler.isProcessTerminated()) {
      throw new IOException("IRB is not running");
    }
    final Document document = editor.getDocument();
    final SelectionModel selection = editor.getSelectionModel();
    final String code = selection.hasSelection()
                        ? document.getText().substring(selection.getSelectionStart(), selection.getSelectionEnd())
                        : document.getText();
    final OutputStream input = myProcessHandler.getProcessInput();
    // A newline is added when the code lacks one, so that IRB receives a complete last line; the
    // text is sent as UTF-8 and flushed at once.
    input.write((code.endsWith("\n") ? code : code + "\n").getBytes(StandardCharsets.UTF_8));
    input.flush();
  }
}
