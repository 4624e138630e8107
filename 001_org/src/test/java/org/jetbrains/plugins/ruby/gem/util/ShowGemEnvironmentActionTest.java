/*
 * Checks that the gem environment action is disabled for a module without an SDK and enabled once
 * a Ruby SDK built from the machine's suggested home is set. It then checks that performing the
 * action shows a message naming that interpreter. The shown text is caught by a handler on the
 * logger named after the Messages class, so the test waits on a queue instead of a dialog.
 */
package org.jetbrains.plugins.ruby.gem.util;

import com.intellij.idea.Launcher;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import com.intellij.openapi.ui.Messages;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.Assert.*;

public class ShowGemEnvironmentActionTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test(timeout = 60000)
  public void showsGemEnvironmentOfTheModuleInterpreter() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    ShowGemEnvironmentAction action = null;
    // If several ShowGemEnvironmentAction instances are registered, the last one wins, and that
    // same instance is used throughout.
    for (Object a : launcher.getApplication().getExtensions("actions")) if (a instanceof ShowGemEnvironmentAction) action = (ShowGemEnvironmentAction)a;
    Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
    // the opened folder got this machine's Ruby: the module is taken without it first
    ModuleRootModificationUtil.setModuleSdk(module, null);
    // The data context answers only the module key. The one event is reused for both updates and
    // for the action itself.
    AnActionEvent event = new AnActionEvent(id -> LangDataKeys.MODULE.getName().equals(id) ? module : null, new Presentation(), "");
    action.update(event);
    assertFalse(event.getPresentation().isEnabled());

    RubySdkType type = RubySdkType.getInstance();
    String home = type.suggestHomePath();
    ProjectJdkImpl sdk = new ProjectJdkImpl("ruby", type, home, type.getVersionString(home));
    sdk.setSdkAdditionalData(new RubySdkAdditionalData(home));
    ModuleRootModificationUtil.setModuleSdk(module, sdk);
    action.update(event);
    assertTrue(event.getPresentation().isEnabled());

    // Capacity one: offer drops any later message, so take returns the first message logged.
    BlockingQueue<String> shown = new ArrayBlockingQueue<>(1);
    Logger messages = Logger.getLogger(Messages.class.getName());
    Handler handler = new Handler() {
      @Override
      public void publish(LogRecord record) {
        shown.offer(record.getMessage());
      }

      @Override
      public void flush() {
      }

      @Override
      public void close() {
      }
    };
    messages.addHandler(handler);
    try {
      action.actionPerformed(event);
      String text = shown.take();
      assertTrue(text, text.startsWith("RubyGems Environment: RUBYGEMS VERSION: "));
      assertTrue(text, text.contains("Ruby Interpreter: " + home + "\n"));
      assertTrue(text, text.contains("Sdk Language Level: 2.2\n"));
    }
    finally {
      // The handler is removed before the application is disposed, so messages logged after the
      // test do not reach the queue.
      messages.removeHandler(handler);
      launcher.getApplication().dispose();
    }
  }
}
