package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.util.Key;

/**
 * Keeps what bundler reads and writes in step with the IDE: edits of the Gemfile are saved before bundler
 * runs.
 */
public class BundlerGemInfrastructure {
  /**
   * Set on a Gemfile: whether gems it requires are not installed for the module's SDK.
   */
  public static final Key<Boolean> GEMFILE_HAS_MISSING_GEMS = Key.create("GEMFILE_HAS_MISSING_GEMS");

  public static BundlerGemInfrastructure getInstance() {
    return ServiceManager.getService(BundlerGemInfrastructure.class);
  }

  /**
   * Saves all documents in a write action on the dispatch thread and waits for it, so that a bundler process
   * started next sees the Gemfile as edited.
   */
  public void saveAllDocuments() {
    final Application app = ApplicationManager.getApplication();
    app.invokeAndWait(new BundlerGemInfrastructure$2(this, app), ModalityState.defaultModalityState());
  }
}
