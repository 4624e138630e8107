package org.jetbrains.plugins.ruby.ruby.actions;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the code of actions where it must run: on the event dispatch thread, or as an undoable
 * command that writes.
 */
public class ExecuteHelper {
  private ExecuteHelper() {
  }

  /**
   * Runs the code on the event dispatch thread: at once when called there, else waiting for it.
   */
  public static void runInEdit(@NotNull final Runnable runnable) {
    final Application application = ApplicationManager.getApplication();
    if (application.isDispatchThread()) {
      runnable.run();
    }
    else {
      application.invokeAndWait(runnable, ModalityState.defaultModalityState());
    }
  }

  /**
   * Runs the code as a command of the given name, inside a write action.
   */
  public static void runAsCommandInWriteAction(@NotNull final Project project, @NotNull final String name, @NotNull final Runnable runnable) {
    CommandProcessor.getInstance().executeCommand(project, new Runnable() {
      public void run() {
        ApplicationManager.getApplication().runWriteAction(runnable);
      }
    }, name, null);
  }
}
