package org.jetbrains.plugins.ruby.settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The Ruby settings of a module that code insight reads: the folders added to its load path.
 */
public abstract class RSupportPerModuleSettings extends SettingsExternalizer {
  @NonNls private static final String STORAGE_ID = "RUBY_MODULE_SETTINGS_STORAGE_ID";

  private final List<String> myLoadPaths = new ArrayList<String>();

  /**
   * The paths of the folders the module adds to the load path, in order.
   */
  @NotNull
  public List<String> getLoadPaths() {
    return Collections.unmodifiableList(myLoadPaths);
  }

  /**
   * The load paths as items of a new element.
   */
  public Element getState() {
    final Element element = new Element(getID());
    SettingsExternalizer.getState(element, myLoadPaths);
    return element;
  }

  public void loadState(final Element state) {
    final List<String> loadPaths = new ArrayList<String>();
    SettingsExternalizer.loadState(state, loadPaths);
    myLoadPaths.clear();
    myLoadPaths.addAll(loadPaths);
  }

  @NotNull
  @Override
  public String getID() {
    return STORAGE_ID;
  }
}
