/*
 * Checks what `RubyMineSettingsInitializer` does at application start. It moves a shortcut bound
 * to `tasks.goto` onto `GotoRelated`, records that a full reindex is required, and asks for the
 * stub index to be rebuilt.
 */
package org.jetbrains.plugins.ruby.settings;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.idea.Launcher;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.keymap.Keymap;
import com.intellij.openapi.keymap.KeymapManager;
import com.intellij.psi.stubs.StubUpdatingIndex;
import com.intellij.util.indexing.FileBasedIndex;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.KeyStroke;

import static org.junit.Assert.*;

public class RubyMineSettingsInitializerTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void startMovesGotoRelatedShortcutAndRequestsReindex() throws Exception {
    Keymap keymap = KeymapManager.getInstance().getKeymap("$default");
    KeyboardShortcut altShiftN = new KeyboardShortcut(KeyStroke.getKeyStroke("alt shift N"), null);
    // The shortcut is added before `Launcher.start`, so the initializer meets a keymap that
    // already binds Alt+Shift+N to `tasks.goto`.
    keymap.addShortcut("tasks.goto", altShiftN);
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      assertNotNull(launcher.getApplication().getComponent(RubyMineSettingsInitializer.class));
      // After start, `tasks.goto` holds no shortcut and `GotoRelated` holds exactly the one moved
      // from it.
      assertArrayEquals(new Shortcut[0], keymap.getShortcuts("tasks.goto"));
      assertArrayEquals(new Shortcut[]{altShiftN}, keymap.getShortcuts("GotoRelated"));
      // The reindex flag is stored in application properties as the string "1".
      assertEquals("1", PropertiesComponent.getInstance().getValue("RubyMine.full.reindex.required"));
      assertTrue(FileBasedIndex.getInstance().isRebuildRequested(StubUpdatingIndex.INDEX_ID));
    }
    finally {
      launcher.getApplication().dispose();
    }
  }
}
