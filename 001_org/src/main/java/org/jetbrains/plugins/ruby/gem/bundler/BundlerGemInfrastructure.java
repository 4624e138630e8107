package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ServiceManager;

/**
 * Keeps what bundler reads and writes in step with the IDE: edits of the Gemfile are saved before bundler
 * runs.
 */
public class BundlerGemInfrastructure {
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
