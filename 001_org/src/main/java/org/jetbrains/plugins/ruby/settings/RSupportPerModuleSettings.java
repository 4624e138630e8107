package org.jetbrains.plugins.ruby.settings;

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

/**
 * The Ruby settings of a module, kept in the module file: the folders added to its load path, and the
 * folders of its i18n locale files.
 */
@State(
  name = "RModuleSettingsStorage",
  storages = {
    @Storage(file = "$MODULE_FILE$")
  }
)
public class RSupportPerModuleSettings extends SettingsExternalizer implements PersistentStateComponent<Element> {
  @NonNls private static final String STORAGE_ID = "RUBY_MODULE_SETTINGS_STORAGE_ID";

  private final List<String> myLoadPaths = new ArrayList<String>();
  @NonNls private static final String I18N_FOLDERS = "I18N_FOLDERS";
  private final List<String> myI18nFolders = new ArrayList<String>();

  public static RSupportPerModuleSettings getInstance(@NotNull final Module module) {
    return ModuleServiceManager.getService(module, RSupportPerModuleSettings.class);
  }

  /**
   * The paths of the folders the module adds to the load path, in order.
   */
  @NotNull
  public List<String> getLoadPaths() {
    return Collections.unmodifiableList(myLoadPaths);
  }

  public void setLoadPaths(@NotNull final List<String> loadPaths) {
    final List<String> copy = new ArrayList<String>(loadPaths);
    myLoadPaths.clear();
    myLoadPaths.addAll(copy);
  }

  @Override
  public Element getState() {
    final Element element = new Element(getID());
    SettingsExternalizer.getState(element, myLoadPaths);
    final Element i18nFolders = new Element(I18N_FOLDERS);
    SettingsExternalizer.getState(i18nFolders, myI18nFolders);
    element.addContent(i18nFolders);
    return element;
  }

  @Override
  public void loadState(final Element state) {
    final List<String> loadPaths = new ArrayList<String>();
    SettingsExternalizer.loadState(state, loadPaths);
    myLoadPaths.clear();
    myLoadPaths.addAll(loadPaths);
    final List<String> i18nFolders = new ArrayList<String>();
    if (state.getChild(I18N_FOLDERS) != null) {
      SettingsExternalizer.loadState(state.getChild(I18N_FOLDERS), i18nFolders);
    }
    myI18nFolders.clear();
    myI18nFolders.addAll(i18nFolders);
  }

  @NotNull
  @Override
  public String getID() {
    return STORAGE_ID;
  }

  /**
   * The paths of the folders holding the module's locale files; empty until they are found or chosen.
   */
  @NotNull
  public List<String> getI18nFolders() {
    return Collections.unmodifiableList(myI18nFolders);
  }

  public void setI18nFolders(@NotNull final List<String> folders) {
    final List<String> copy = new ArrayList<String>(folders);
    myI18nFolders.clear();
    myI18nFolders.addAll(copy);
  }
}
