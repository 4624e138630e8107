package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.execution.ui.RunContentDescriptor;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Makes what the Run tool window shows for a console runner's process.
 */
public interface RunContentDescriptorFactory {
  /**
   * The plain descriptor: the console and the process, under the title.
   */
  RunContentDescriptorFactory DEFAULT = new RunContentDescriptorFactory() {
    @Override
    @NotNull
    public RunContentDescriptor createDesc(@NotNull final ExecutionConsole console, @NotNull final ProcessHandler processHandler,
                                           @NotNull final JComponent component, @NotNull final String title) {
      return new RunContentDescriptor(console, processHandler, component, title);
    }
  };

  @NotNull
  RunContentDescriptor createDesc(@NotNull ExecutionConsole console, @NotNull ProcessHandler processHandler,
                                  @NotNull JComponent component, @NotNull String title);
}
