/*
 * Builds the Generators submenu. update shows it only for a live module with Rails support.
 * getChildren asks the module's GeneratorsModuleCache and returns one of three menus: a disabled
 * loading placeholder while the cache loads, only the reload action when there is no list, or the
 * listed generators, a separator and the reload action. The same ReloadGeneratorsAction instance
 * is used in every menu.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators.actions;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.actions.generators.GeneratorsModuleCache;
import org.jetbrains.plugins.ruby.rails.actions.generators.ReloadGeneratorsAction;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

/**
 * The "RAILS_GENERATORS_GROUP": the generators of the module's Rails application, then the reload action.
 */
public class GeneratorsActionGroup extends ActionGroup implements DumbAware {
  public static final String LOADING_GENERATORS = "Loading generators...";
  private final ReloadGeneratorsAction myReloadAction = new ReloadGeneratorsAction();

  public GeneratorsActionGroup() {
    super("Generators", true);
  }

  @Override
  public void update(@NotNull final AnActionEvent event) {
    final Module module = RModuleUtil.getInstance().getModule(event.getDataContext());
    event.getPresentation().setVisible(module != null && !module.isDisposed() && RailsFacetUtil.hasRailsSupport(module));
  }

  @Override
  @NotNull
  public AnAction[] getChildren(AnActionEvent event) {
    // A null event gives an empty menu instead of a failure.
    if (event == null) return EMPTY_ARRAY;
    return getChildren(event.getDataContext(), false);
  }

  /**
   * With hiddenIncluded the generators that a configurator hides are listed too.
   */
  @NotNull
  public AnAction[] getChildren(@NotNull final DataContext dataContext, final boolean hiddenIncluded) {
    final Module module = RModuleUtil.getInstance().getModule(dataContext);
    if (module == null || module.isDisposed()) return EMPTY_ARRAY;
    final GeneratorsModuleCache cache = GeneratorsModuleCache.getInstance(module);
    // Checked before getGenerators, so the placeholder shows during a load whatever getGenerators
    // would return.
    if (cache.isLoadingGenerators()) return new AnAction[]{new DummyReloadingAction()};
    final List<SimpleGeneratorAction> generators = cache.getGenerators();
    // Null means no list is there, so reload is the only item; an empty list instead gives just
    // the separator and reload.
    if (generators == null) return new AnAction[]{myReloadAction};

    final List<AnAction> actions = new ArrayList<AnAction>();
    for (SimpleGeneratorAction generator : generators) {
      // With hiddenIncluded true the configurators are not asked at all.
      if (hiddenIncluded || !generator.isHidden(module)) actions.add(generator);
    }
    actions.add(Separator.getInstance());
    actions.add(myReloadAction);
    return actions.toArray(new AnAction[actions.size()]);
  }

  /**
   * Placeholder item shown while generators load. It does nothing and is always disabled.
   */
  public static class DummyReloadingAction extends AnAction {
    private DummyReloadingAction() {
      super(LOADING_GENERATORS);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
    }

    @Override
    public void update(AnActionEvent e) {
      // Disabled on every update, so the placeholder can never be chosen.
      e.getPresentation().setEnabled(false);
    }
  }
}
