/*
 * Starts an application and checks three things about the view-file-types providers: exactly one
 * is registered, its view languages include ERB's RHTML language, and the collection it returns
 * rejects clear with UnsupportedOperationException.
 */
package org.jetbrains.plugins.ruby.rails;

import com.intellij.idea.Launcher;
import org.jetbrains.plugins.ruby.erb.ERbLanguage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class ErbRailsViewFileTypesProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void erbIsAViewLanguage() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    RailsViewFileTypesProvider[] providers = RailsViewFileTypesProvider.EP_NAME.getExtensions();
    assertEquals(1, providers.length);
    assertTrue(providers[0].getViewLanguages().contains(ERbLanguage.RHTML));
    try {
      providers[0].getViewLanguages().clear();
      // Reaching fail would mean clear succeeded, letting a caller empty the provider's language
      // set.
      fail();
    }
    catch (UnsupportedOperationException expected) {
    }
    launcher.getApplication().dispose();
  }
}
