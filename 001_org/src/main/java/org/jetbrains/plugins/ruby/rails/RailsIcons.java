package org.jetbrains.plugins.ruby.rails;

import icons.RubyIcons;

import javax.swing.Icon;

/**
 * Icons of the Rails project view's folders and database nodes.
 */
public interface RailsIcons {
  Icon RAILS_MODELS_FOLDER_NODE = RubyIcons.Rails.ProjectView.Models_folder_closed;
  Icon RAILS_LAYOUTS_FOLDER_CLOSED = RubyIcons.Rails.ProjectView.Layouts_folder_closed;
  Icon RAILS_PARTIALS_FOLDER_CLOSED = RubyIcons.Rails.ProjectView.Partials_folder_closed;
  Icon RAILS_PUBLIC_FOLDER_CLOSED = RubyIcons.Rails.ProjectView.Public_folder_closed;
  Icon EXPLICIT_ICON_DB_FIELD = RubyIcons.Rails.ProjectView.Db_field;
}
