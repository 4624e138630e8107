/*
 * Checks that the debugger's verbose output flag, set in one launcher session, reads back as true
 * after the application is disposed and a second launcher is started on the same folder.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.intellij.idea.Launcher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RubyDebuggerSettingsTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void verboseOutputIsKeptAcrossStarts() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    assertFalse(RubyDebuggerSettings.getInstance().getState().isVerboseOutput());
    RubyDebuggerSettings.getInstance().getState().setVerboseOutput(true);
    launcher.getApplication().dispose();

    // The second start uses the same folder, so the flag can only be true if it outlived the first
    // application.
    launcher = Launcher.start(folder.getRoot());
    try {
      assertTrue(RubyDebuggerSettings.getInstance().getState().isVerboseOutput());
    }
    finally {
      // Resetting the flag in finally leaves the stored value false even when the assertion fails.
      RubyDebuggerSettings.getInstance().getState().setVerboseOutput(false);
      launcher.getApplication().dispose();
    }
  }
}
