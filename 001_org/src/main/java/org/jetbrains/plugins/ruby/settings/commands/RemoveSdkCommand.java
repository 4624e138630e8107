package org.jetbrains.plugins.ruby.settings.commands;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.SdkConfigurationUtil;

/**
 * The SDK was removed from the SDK table; undo adds it back.
 */
public class RemoveSdkCommand extends BaseSdkCommand {
  public RemoveSdkCommand(Sdk sdk) {
    super(sdk);
  }

  @Override
  public void undo() {
    SdkConfigurationUtil.addSdk(mySdk);
  }
}
