package org.jetbrains.plugins.ruby.ruby.module;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.settings.RSupportPerModuleSettings;
import org.jetbrains.plugins.ruby.settings.SettingsExternalizer;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

/**
 * The Ruby settings of a module, kept in the module file: its load path, the folders of its translations (i18n),
 * and the test framework its Spork server was last started for.
 */
@State(
  name = "RModuleSettingsStorage",
  storages = {
    @Storage(file = "$MODULE_FILE$")
  }
)
public class RubyModuleSettings extends RSupportPerModuleSettings implements PersistentStateComponent<Element> {
  @NonNls private static final String I18N_FOLDERS = "I18N_FOLDERS";
  @NonNls private static final String SPORK_TEST_FRAMEWORK = "SPORK_TEST_FRAMEWORK";

  private final List<String> myI18nFolders = new ArrayList<String>();
  @Nullable private SupportedTestFramework mySporkLastUsedTestFramework;

  public static RubyModuleSettings getInstance(@NotNull final Module module) {
    return ModuleServiceManager.getService(module, RubyModuleSettings.class);
  }

  @NotNull
  public List<String> getI18nFolders() {
    return Collections.unmodifiableList(myI18nFolders);
  }

  public void setI18nFolders(@NotNull final List<String> folders) {
    myI18nFolders.clear();
    myI18nFolders.addAll(folders);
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
    final Element folders = new Element(I18N_FOLDERS);
    SettingsExternalizer.getState(folders, myI18nFolders);
    element.addContent(folders);
    if (mySporkLastUsedTestFramework != null) {
      element.setAttribute(SPORK_TEST_FRAMEWORK, mySporkLastUsedTestFramework.name());
    }
    return element;
  }

  @Override
  public void loadState(final Element state) {
    super.loadState(state);
    final List<String> folders = new ArrayList<String>();
    final Element foldersElement = state.getChild(I18N_FOLDERS);
    if (foldersElement != null) {
      SettingsExternalizer.loadState(foldersElement, folders);
    }
    setI18nFolders(folders);
    final String framework = state.getAttributeValue(SPORK_TEST_FRAMEWORK);
    SupportedTestFramework loaded = null;
    if (framework != null) {
      try {
        loaded = SupportedTestFramework.valueOf(framework);
      }
      catch (IllegalArgumentException e) {
        loaded = null;
      }
    }
    mySporkLastUsedTestFramework = loaded;
  }
}
