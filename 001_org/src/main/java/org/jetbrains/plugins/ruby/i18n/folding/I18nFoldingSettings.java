/*
 * Holds the application-wide flag that decides whether i18n translation folds start collapsed. The
 * platform persists it as XML, and it is exported with the editor code-insight options. getState
 * hands this instance itself to the serializer, and loadState copies loaded values back onto it,
 * so the public field is the stored state. Callers reach the single service instance through
 * getInstance.
 */
package org.jetbrains.plugins.ruby.i18n.folding;

import com.intellij.ide.IdeBundle;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.ExportableComponent;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Saved under its own component name in the application config file editor.codeinsight.xml, which
 * it shares with other entries.
 */
@State(
  name = "RubyI18nFoldingSettings",
  storages = @Storage(
    file = "$APP_CONFIG$/editor.codeinsight.xml"
  )
)
public class I18nFoldingSettings implements PersistentStateComponent<I18nFoldingSettings>, ExportableComponent {

  /**
   * Defaults to true, so folds start collapsed until a saved state says otherwise. The public
   * field is what the XML serializer reads and writes.
   */
  public boolean COLLAPSE_I18N_MESSAGES = true;

  @NotNull
  public File[] getExportFiles() {
    return new File[] { PathManager.getOptionsFile("editor.codeinsight") };
  }

  @NotNull
  public String getPresentableName() {
    return IdeBundle.message("code.folding.settings");
  }

  public I18nFoldingSettings getState() {
    return this;
  }

  public void loadState(final I18nFoldingSettings state) {
    // Copies the loaded bean's values into this instance, so the registered service object stays
    // the same one callers already hold.
    XmlSerializerUtil.copyBean(state, this);
  }

  public static I18nFoldingSettings getInstance() {
    return ServiceManager.getService(I18nFoldingSettings.class);
  }

  public boolean isCollapseI18nMessages() {
    return COLLAPSE_I18N_MESSAGES;
  }

  public void setCollapseI18nMessages(final boolean value) {
    this.COLLAPSE_I18N_MESSAGES = value;
  }
}
