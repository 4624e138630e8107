/*
 * Keeps module-level Ruby settings in the module file. The superclass writes and reads its own
 * state into the element, and this class adds one attribute holding the enum constant name of the
 * last Spork test framework.
 */
package org.jetbrains.plugins.ruby.ruby.module;

import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.module.Module;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.settings.RSupportPerModuleSettings;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

/**
 * The Ruby settings of a module as the module service has them: those of RSupportPerModuleSettings (load path,
 * i18n folders) and the test framework the module's Spork server was last started for.
 */
@State(
  name = "RModuleSettingsStorage",
  storages = {
    @Storage(file = "$MODULE_FILE$")
  }
)
public class RubyModuleSettings extends RSupportPerModuleSettings {
  // The attribute name under which the framework is stored; renaming it would stop earlier saved
  // values from being read.
  @NonNls private static final String SPORK_TEST_FRAMEWORK = "SPORK_TEST_FRAMEWORK";

  @Nullable private SupportedTestFramework mySporkLastUsedTestFramework;

  public static RubyModuleSettings getInstance(@NotNull final Module module) {
    // The cast relies on the module's settings service being this class.
    return (RubyModuleSettings)RSupportPerModuleSettings.getInstance(module);
  }

  @Nullable
  public SupportedTestFramework getSporkLastUsedTestFramework() {
    return mySporkLastUsedTestFramework;
  }

  public void setSporkLastUsedTestFramework(@Nullable final SupportedTestFramework framework) {
    mySporkLastUsedTestFramework = framework;
  }

  @Override
  public Element getState() {
    final Element element = super.getState();
    // When no framework is set the attribute is left out, which loadState then reads back as null.
    if (mySporkLastUsedTestFramework != null) {
      element.setAttribute(SPORK_TEST_FRAMEWORK, mySporkLastUsedTestFramework.name());
    }
    return element;
  }

  @Override
  public void loadState(final Element state) {
    super.loadState(state);
    final String framework = state.getAttributeValue(SPORK_TEST_FRAMEWORK);
    SupportedTestFramework loaded = null;
    if (framework != null) {
      try {
        // valueOf needs the exact constant name that getState wrote; an unknown name throws and is
        // read as null.
        loaded = SupportedTestFramework.valueOf(framework);
      }
      catch (IllegalArgumentException e) {
        loaded = null;
      }
    }
    // Assigned on every load, so a state without the attribute clears any earlier value.
    mySporkLastUsedTestFramework = loaded;
  }
}
