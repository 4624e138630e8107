/*
 * Keeps a per-module Warbler trace-mode flag and persists it in the module file through the
 * platform's persistent state mechanism. getState writes the flag as a one-item string list into
 * an element named by getID, using the shared externalizer; loadState reads that list back and
 * takes its first entry. Instances come from the module service lookup.
 */
package org.jetbrains.plugins.ruby.jruby.warbler.settings;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.settings.SettingsExternalizer;

@State(
  name = "Warbler",
  storages = {
    @Storage(file = "$MODULE_FILE$")
  }
)
public class WarblerSettings extends SettingsExternalizer implements PersistentStateComponent<Element> {
  // C O N S T A N T S //

  @NonNls private static final String storageId = "WARBLER_SETTINGS_STORAGE_ID";
  // D A T A  M E M B E R S //

  public Boolean myWarblerTraceMode;
  // C O N S T R U C T O R S //

  public WarblerSettings() {
    // Trace mode starts enabled and stays so unless stored state supplies a value.
    myWarblerTraceMode = Boolean.TRUE;
  }
  // M E T H O D S //

  public static WarblerSettings getInstance(Module module) {
    return ModuleServiceManager.getService(module, WarblerSettings.class);
  }

  @Override
  public Element getState() {
    List stringList = new ArrayList();
    // The flag must sit at index 0, because loadState reads it back from there.
    stringList.add(myWarblerTraceMode.toString());

    final Element element = new Element(getID()); 
    SettingsExternalizer.getState(element, stringList);
    return element;
  }

  @Override
  public void loadState(final Element state) {
    List list = new ArrayList();
    try {
      SettingsExternalizer.loadState(state, list);
      // An empty stored list keeps the current value, which by default is true.
      if (list.size() > 0) {
        // Boolean.valueOf gives true only for "true" in any letter case, so "TRUE" yields true and
        // "yes" yields false.
        myWarblerTraceMode = Boolean.valueOf((String) list.get(0));
      }
      return;
    }
    catch (IllegalStateException e) {
      throw e;
    }
  }

  @Override
  @NotNull
  public String getID() {
    try {
      // storageId is a non-null constant, so this branch always returns it.
      if (storageId != null) {
        return storageId;
      }
      else {
        throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "org/jetbrains/plugins/ruby/jruby/warbler/settings/WarblerSettings", "getID"));
      }
    }
    catch (IllegalStateException e) {
      throw e;
    }
  }
}
