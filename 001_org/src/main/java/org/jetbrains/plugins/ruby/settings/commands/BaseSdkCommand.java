package org.jetbrains.plugins.ruby.settings.commands;

import com.intellij.openapi.projectRoots.Sdk;

/**
 * A change an SDK settings page made to an SDK at once; undo takes it back when the page is reset or closed
 * without apply.
 */
public abstract class BaseSdkCommand {
  protected final Sdk mySdk;

  protected BaseSdkCommand(Sdk sdk) {
    mySdk = sdk;
  }

  public abstract void undo();
}
