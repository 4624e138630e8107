package org.jetbrains.plugins.ruby.utils;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.ActionRunner;

import org.jetbrains.annotations.NotNull;

/**
 * Runs work on the threads and in the actions the host asks for, from whatever thread the caller is on.
 */
public class IdeaInternalUtil {
  private static final Logger LOG = Logger.getInstance(IdeaInternalUtil.class.getName());

  private IdeaInternalUtil() {
  }

  /**
   * Runs the work in a write action on the event dispatch thread and waits for it; what it throws is logged.
   */
  public static void runInsideWriteAction(@NotNull final ActionRunner.InterruptibleRunnable runnable) {
    runInEventDispatchThread(new Runnable() {
      @Override
      public void run() {
        ApplicationManager.getApplication().runWriteAction(new Runnable() {
          @Override
          public void run() {
            try {
              runnable.run();
            }
            catch (Exception e) {
              LOG.error(e);
            }
          }
        });
      }
    }, ModalityState.defaultModalityState());
  }

  /**
   * Runs the work on the event dispatch thread: at once when called there, else later, without waiting.
   */
  public static void runInEventDispatchThread(@NotNull final Runnable runnable) {
    if (ApplicationManager.getApplication().isDispatchThread()) {
      runnable.run();
    }
    else {
      ApplicationManager.getApplication().invokeLater(runnable);
    }
  }

  /**
   * Runs the work on the event dispatch thread and waits for it.
   */
  public static void runInEventDispatchThread(@NotNull final Runnable runnable, @NotNull final ModalityState state) {
    ApplicationManager.getApplication().invokeAndWait(runnable, state);
  }
}
