/*
 * Checks that RailsApplicationSettings is the registered application component and how loadState
 * merges. A second load whose templates are null keeps the templates of the first load, while the
 * other loaded fields come through.
 */
package org.jetbrains.plugins.ruby.rails.facet;

import com.intellij.idea.Launcher;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class RailsApplicationSettingsTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void loadStateKeepsTemplatesWhenLoadedOnesAreNull() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    RailsApplicationSettings settings = RailsApplicationSettings.getInstance();
    // getInstance and the component lookup must give the very same object.
    assertSame(settings, launcher.getApplication().getComponent(RailsApplicationSettings.class));
    RailsApplicationSettings loaded = new RailsApplicationSettings();
    loaded.wizardRailsFacetPreconfigureDBName = "mysql";
    loaded.wizardRailsFacetGenerateEngine = true;
    loaded.wizardRailsFacetTemplates = new String[]{"t.rb"};
    settings.loadState(loaded);
    // The same loaded object is reused with only the templates cleared, so the second load
    // isolates what a null array does.
    loaded.wizardRailsFacetTemplates = null;
    settings.loadState(loaded);
    // The database name is read through getState, the other two fields directly; both views must
    // agree.
    assertEquals("mysql", settings.getState().wizardRailsFacetPreconfigureDBName);
    assertTrue(settings.wizardRailsFacetGenerateEngine);
    assertArrayEquals(new String[]{"t.rb"}, settings.wizardRailsFacetTemplates);
    launcher.getApplication().dispose();
  }
}
