package org.jetbrains.plugins.ruby;

import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.Nullable;

/**
 * What the new Ruby project wizard asks for: the Ruby SDK of the project, if chosen yet.
 */
public class RubyProjectSettings {
  @Nullable private Sdk mySdk;

  @Nullable
  public Sdk getSdk() {
    return mySdk;
  }

  public void setSdk(@Nullable final Sdk sdk) {
    mySdk = sdk;
  }
}
