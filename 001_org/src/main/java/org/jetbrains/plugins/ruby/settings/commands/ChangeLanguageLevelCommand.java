/*
 * Records an SDK's previous language level so that undoing the change pushes that level back as
 * the SDK's effective one.
 */
package org.jetbrains.plugins.ruby.settings.commands;

import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * The SDK's language level was changed; undo restores the old one.
 */
public class ChangeLanguageLevelCommand extends BaseSdkCommand {
  private final LanguageLevel myOldLevel;

  public ChangeLanguageLevelCommand(Sdk sdk, LanguageLevel oldLevel) {
    super(sdk);
    myOldLevel = oldLevel;
  }

  @Override
  public void undo() {
    // Sets the level recorded when the command was created, not one read at undo time.
    RubyLanguageLevelPusher.setEffectiveLanguageLevel(mySdk, myOldLevel);
  }
}
