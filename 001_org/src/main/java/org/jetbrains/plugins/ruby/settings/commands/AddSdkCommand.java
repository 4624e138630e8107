package org.jetbrains.plugins.ruby.settings.commands;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.SdkConfigurationUtil;

/**
 * The SDK was added to the SDK table; undo removes it.
 */
public class AddSdkCommand extends BaseSdkCommand {
  public AddSdkCommand(Sdk sdk) {
    super(sdk);
  }

  @Override
  public void undo() {
    SdkConfigurationUtil.removeSdk(mySdk);
  }
}
