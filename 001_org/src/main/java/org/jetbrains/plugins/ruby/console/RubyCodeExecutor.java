package org.jetbrains.plugins.ruby.console;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * A console running Ruby code that the user sends to it, such as IRB's.
 */
public interface RubyCodeExecutor {
  /**
   * Whether this is an IRB console of the module started with the given IRB executable.
   */
  boolean isIrbConsole(@NotNull Module module, @NotNull String irbExecutable);

  /**
   * Runs the code of the file in the console: the editor's selected text if there is some, else the whole file.
   */
  void executeCode(@NotNull Module module, @NotNull Editor editor, @NotNull VirtualFile file) throws IOException;
}
