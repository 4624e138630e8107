/*
 * Applies first-run defaults for the Ruby IDE and forces a one-time rebuild of the stub index. The
 * constructor subscribes to the welcome-screen event only while the first-run key is unset. That
 * event defers the settings changes and the initial configuration dialog to the event thread. The
 * constructor also compares a stored long with the marker and requests the rebuild only when they
 * differ, then stores the marker. initComponent then moves the alt shift N shortcut within the
 * default keymap.
 */
package org.jetbrains.plugins.ruby.settings;

import com.intellij.application.options.InitialConfigurationDialog;
import com.intellij.codeInsight.CodeInsightSettings;
import com.intellij.ide.AppLifecycleListener;
import com.intellij.ide.GeneralSettings;
import com.intellij.ide.ui.UISettings;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.ex.ActionManagerEx;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.keymap.Keymap;
import com.intellij.openapi.keymap.KeymapManager;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.psi.stubs.StubUpdatingIndex;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.messages.MessageBus;

import javax.swing.JFrame;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class RubyMineSettingsInitializer implements ApplicationComponent {
  /**
   * Only the presence of this property is tested; once set, the first-run defaults and dialog are
   * never applied again.
   */
  @NonNls private static final String initialConfigurationKey = "Ruby.initialConfigurationShown";
  @NonNls private static final String reindexRequiredKey = "RubyMine.full.reindex.required";
  /**
   * Value stored under reindexRequiredKey after the rebuild is requested; reading it back on a
   * later start skips the rebuild.
   */
  @NonNls private static final int reindexMarker = 1;

  public RubyMineSettingsInitializer(final MessageBus bus,
                                     final PropertiesComponent component,
                                     KeymapManager manager) {
    if (
      !component.isValueSet(initialConfigurationKey)) {
      bus.connect().subscribe(AppLifecycleListener.TOPIC, new AppLifecycleListener.Adapter() {
        @Override
        public void welcomeScreenDisplayed() {
          ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
              // Rechecked inside the deferred runnable, so a welcome-screen event arriving after
              // the key has been set changes nothing and shows no second dialog.
              if (component.isValueSet(initialConfigurationKey)) return;
              component.setValue(initialConfigurationKey, "true");
              UISettings instance = UISettings.getInstance();
              instance.SHOW_NAVIGATION_BAR = false;
              final CodeInsightSettings codeInsightSettings = CodeInsightSettings.getInstance();
              codeInsightSettings.SURROUND_SELECTION_ON_QUOTE_TYPED = true;

              GeneralSettings.getInstance().setShowTipsOnStartup(false);
              // Fired after the navigation bar is turned off so listeners of the UI settings see
              // the new value.
              instance.fireUISettingsChanged();
              showInitialConfigurationDialog();
            }
          });
        }
      });
    }
    // An unset key reads as 0, which differs from the marker, so the first start goes on to
    // rebuild; once the marker is stored below, later starts return here.
    if (component.getOrInitLong(reindexRequiredKey,0L)==reindexMarker) return;
    // Headless runs return before the marker is written, so the next run with a UI still performs
    // the rebuild.
    if (ApplicationManager.getApplication().isHeadlessEnvironment()) return;
    FileBasedIndex.getInstance().requestRebuild(StubUpdatingIndex.INDEX_ID);
    FileBasedIndex.getInstance().scheduleRebuild(StubUpdatingIndex.INDEX_ID, new Throwable());
    component.setValue(reindexRequiredKey, String.valueOf(reindexMarker));

  }


  private static void showInitialConfigurationDialog() {
    final JFrame frame = WindowManager.getInstance().findVisibleFrame();
    final InitialConfigurationDialog dialog = new InitialConfigurationDialog(frame, "Ruby");
    dialog.show();
  }

  @NotNull
  public String getComponentName() {
    return "RubyMineSettingsInitializer";
  }

  public void initComponent() {
    moveGotoRelatedShortcut();
  }

  public void disposeComponent() {
  }

  private static void moveGotoRelatedShortcut() {
    final Keymap keymap = KeymapManager.getInstance().getKeymap("$default");
    final KeyStroke gotoRelatedKeyStroke = ActionManagerEx.getKeyStroke("alt shift N");
    assert gotoRelatedKeyStroke != null;
    final KeyboardShortcut gotoRelated = new KeyboardShortcut(gotoRelatedKeyStroke, null);
    assert keymap != null;
    // The alt shift N shortcut is removed from tasks.goto before being bound to GotoRelated in the
    // default keymap; the asserts expect both the keymap and the keystroke to resolve.
    keymap.removeShortcut("tasks.goto", gotoRelated);
    keymap.addShortcut("GotoRelated", gotoRelated);
  }
}
