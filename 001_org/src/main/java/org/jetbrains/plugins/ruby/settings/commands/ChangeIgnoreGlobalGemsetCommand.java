package org.jetbrains.plugins.ruby.settings.commands;

import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.plugins.ruby.rvm.RVMSupportUtil;

/**
 * Whether the RVM SDK ignores the global gemset was changed; undo restores the old value.
 */
public class ChangeIgnoreGlobalGemsetCommand extends BaseSdkCommand {
  private final boolean myOldValue;

  public ChangeIgnoreGlobalGemsetCommand(Sdk sdk, boolean oldValue) {
    super(sdk);
    myOldValue = oldValue;
  }

  @Override
  public void undo() {
    RVMSupportUtil.updateSdk(mySdk, myOldValue);
  }
}
