/*
 * Holds the icon for rake task groups, loaded from the plugin's resources.
 */
package org.jetbrains.plugins.ruby.tasks.rake;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * Icons of the rake menus.
 */
public interface RakeIcons {
  Icon RAKE_GROUP_ICON = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rake/rake_group.png");
}
