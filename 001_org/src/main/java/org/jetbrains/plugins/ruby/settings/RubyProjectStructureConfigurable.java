/*
 * Settings page that shows the Ruby module's content roots, load path and i18n editors as tabs.
 * The tab list is built on the first request and cached for later calls. The list is empty when no
 * module is available.
 */
package org.jetbrains.plugins.ruby.settings;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.TabbedConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ui.configuration.PlatformContentEntriesConfigurable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.ArrayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.jps.model.java.JavaSourceRootType;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;
import org.jetbrains.plugins.ruby.i18n.config.I18nConfigurable;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public final class RubyProjectStructureConfigurable extends TabbedConfigurable implements Configurable.NoScroll {

  @Nullable private final Module module;
  private List<Configurable> configurables;

  public RubyProjectStructureConfigurable(@NotNull Project project) {
    // The module lookup may yield null, and that null is passed on, leaving the page with no tabs.
    this(RModuleUtil.getInstance().getModuleWithRubySupport(project));
  }

  public RubyProjectStructureConfigurable(@Nullable Module module) {
    // A fresh disposable is handed to the parent, which ties the page's resources to this
    // instance.
    super(Disposer.newDisposable());
    this.module = module;
  }

  public String getDisplayName() {
    return "Project Structure";
  }

  public String getHelpTopic() {
    return "reference.settingsdialog.project.structure";
  }

  protected List<Configurable> createConfigurables() {

    // Returning the cached list keeps the same configurable instances across calls instead of
    // building new editors each time.
    if (configurables != null) {
      return configurables;
    }

    List<Configurable> list = new ArrayList<Configurable>();

    if (module != null) {
      // The source-root types offered are the Ruby-specific ones with the Java test source type
      // appended last.
      list.add(new PlatformContentEntriesConfigurable(module, (JpsModuleSourceRootType[])ArrayUtil
              .append(RubyModuleSourceRootEditProvider.getRubySpecificSourceRoots(), JavaSourceRootType.TEST_SOURCE)));
      list.add(new RubyLoadPathConfigurable(module));
      list.add(new I18nConfigurable(module));
    }
    // Wrapped as unmodifiable so callers cannot alter the cached tab list.
    configurables = Collections.unmodifiableList(list);
    return configurables;
  }
}
