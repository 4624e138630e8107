package org.jetbrains.plugins.ruby.rails;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;

/**
 * The icons of the Rails view of a project: its special folders and the fields of database tables.
 */
public interface RailsIcons {
  @NonNls String RAILS_ICONS_PATH = "/org/jetbrains/plugins/ruby/rails/";

  Icon RAILS_MODELS_FOLDER_NODE = IconLoader.getIcon(RAILS_ICONS_PATH + "modelsFolder.png");
  Icon RAILS_LAYOUTS_FOLDER_CLOSED = IconLoader.getIcon(RAILS_ICONS_PATH + "layoutsFolder.png");
  Icon RAILS_PARTIALS_FOLDER_CLOSED = IconLoader.getIcon(RAILS_ICONS_PATH + "partialsFolder.png");
  Icon RAILS_PUBLIC_FOLDER_CLOSED = IconLoader.getIcon(RAILS_ICONS_PATH + "publicFolder.png");
  Icon EXPLICIT_ICON_DB_FIELD = IconLoader.getIcon(RAILS_ICONS_PATH + "dbField.png");
}
