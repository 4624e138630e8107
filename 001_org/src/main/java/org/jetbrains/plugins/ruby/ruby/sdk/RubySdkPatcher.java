/*
 * Keeps each Ruby SDK's class roots and gem libraries in step with the SDK's gems, effective
 * language level and global-gempath setting. Gem URLs and loadpaths are computed on the calling
 * thread, and the roots are then rewritten in a write action posted with invokeLater. A static
 * cache keyed by SDK name stores the language level and gempath flag from the last refresh, so
 * SDKs whose values have not changed are skipped. On project open a background task refreshes the
 * modules' SDKs, then starts gem-requirements watchers and keeps them in step with module, root
 * and facet events.
 */
package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.ProjectTopics;
import com.intellij.facet.Facet;
import com.intellij.facet.FacetManager;
import com.intellij.facet.FacetManagerAdapter;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.DumbModePermission;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.ModuleAdapter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkModificator;
import com.intellij.openapi.roots.ModuleRootAdapter;
import com.intellij.openapi.roots.ModuleRootEvent;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.ex.ProjectRootManagerEx;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBusConnection;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemModificationUtil;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.module.GemRequirementsChangeWatcher;
import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.rvm.RVMSupportUtil;

public final class RubySdkPatcher implements ProjectComponent {
  /**
   * On every root refresh, libraries in the shared gem library table whose names start with this
   * prefix are removed.
   */
  @NonNls private static final String GEM_LIBRARY_PREFIX = "[gem]";
  private final Project project;
  /**
   * Static, so it is shared by all projects. It is read from the background loop (alreadyCached,
   * buildLoadpathIfChanged) and written from the posted runnable, which is why the map is
   * synchronized.
   */
  private static final Map<String, Pair<LanguageLevel, Boolean>> sdkPairCache =
    Collections.synchronizedMap(new HashMap<String, Pair<LanguageLevel, Boolean>>());

  public RubySdkPatcher(Project project) {
    this.project = project;
  }

  public static RubySdkPatcher getInstance(Project project) {
    return project.getComponent(RubySdkPatcher.class);
  }

  /**
   * Must run inside a write action, as the merge runnable does. It returns at once when gems is
   * null. When rubyLibs is non-null, the language level has changed: every root is dropped and
   * rebuilt from the stubs and rubyLibs. Otherwise only stale stub roots are removed, and stubs
   * are added only if the current stub folder is missing.
   */
  private static void refreshSdkRoots(GemManager manager, Sdk sdk, Set<String> gems, @Nullable Set<String> rubyLibs) {
    if (gems == null) return;

    LanguageLevel languageLevel = RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk);
    // The stale folder is the other of the two levels. For example, an effective level of RUBY19
    // makes oldStubFolder the RUBY18 stubs folder, and any level other than RUBY18 maps to the
    // RUBY18 folder.
    LanguageLevel previous = languageLevel == LanguageLevel.RUBY18 ? LanguageLevel.RUBY19 : LanguageLevel.RUBY18;
    String oldStubFolder = RubySdkUtil.getStubsFolder(previous);
    String newStubFolder = RubySdkUtil.getStubsFolder(sdk);
    boolean previousRuby19 = RubySdkUtil.use193Stubs(sdk);
    boolean currentRuby20 = RubySdkUtil.isRuby20(sdk);
    final boolean resetLibs = rubyLibs != null;

    final SdkModificator modificator = sdk.getSdkModificator();
    modificator.setVersionString(sdk.getVersionString());

    final LibraryTable.ModifiableModel tableModel = GemModificationUtil.getLibraryTableModifiableModel();
    // Prefixed libraries are always removed; every gem library is also removed when the manager
    // reports that the libraries need an update.
    for (Library library : tableModel.getLibraries()) {
      final String name = library.getName();
      if (name != null && name.startsWith(GEM_LIBRARY_PREFIX)) {
        tableModel.removeLibrary(library);
      }
      if (manager.needsLibraryUpdate() && GemInfo.isGemLibrary(name)) {
        tableModel.removeLibrary(library);
      }
    }
    // The model is committed only if something was removed; otherwise it is disposed rather than
    // left open.
    if (tableModel.isChanged()) {
      tableModel.commit();
    }
    else {
      GemModificationUtil.disposeLibraryTableModifiableModel(tableModel);
    }

    // A registered SDK only gets a soft refresh of its gem roots. An unregistered one hands its
    // gems to the manager, and any of those gem directories found in the VFS are taken out of the
    // SDK's class and source roots.
    if (manager.isRegistered(sdk)) {
      manager.softRefreshRoots(sdk, gems);
      manager.flushLibraries();
    }
    else {
      manager.addGemsForSdk(sdk, gems, true);
      for (String gem : gems) {
        VirtualFile vfsGem = VirtualFileManager.getInstance().findFileByUrl(gem);
        if (vfsGem != null) {
          modificator.removeRoot(vfsGem, OrderRootType.CLASSES);
          modificator.removeRoot(vfsGem, OrderRootType.SOURCES);
        }
      }
    }


    // Snapshot taken before any removal, so the loop below walks a fixed array while the
    // modificator changes.
    VirtualFile[] roots = modificator.getRoots(OrderRootType.CLASSES);
    // Stays true unless an existing class root already ends with the current stub folder; after
    // removeAllRoots it stays true, so stubs are always re-added.
    boolean newStub = true;

    if (resetLibs) {
      modificator.removeAllRoots();
    }
    else {
      for (VirtualFile root : roots) {
        String url = root.getUrl();
        if (url.endsWith("rubystubs") || url.endsWith(oldStubFolder)) {
          modificator.removeRoot(root, OrderRootType.CLASSES);
        }
        // The rubystubs19 root is also dropped when the SDK uses 1.9.3 stubs or is Ruby 2.0.
        if ((previousRuby19 || currentRuby20) && url.endsWith("rubystubs19")) modificator.removeRoot(root, OrderRootType.CLASSES);

        if (url.endsWith(newStubFolder)) newStub = false;
      }
    }

    if (newStub) {
      final HashSet<String> urls = new HashSet<String>();
      RubySdkType.addRubyStubsUrls(urls, sdk);
      for (String url : urls) {
        VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(url);
        // Only existing, valid directories become roots; unresolved URLs are skipped silently.
        if (file != null && file.isValid() && file.isDirectory()) modificator.addRoot(file, OrderRootType.CLASSES);
      }
      if (rubyLibs != null) {
        for (String stubUrl : rubyLibs) {
          VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(stubUrl);

          if (file != null && file.isValid() && file.isDirectory()) modificator.addRoot(file, OrderRootType.CLASSES);
        }
      }
    }

    // Committed before the providers are notified, so they receive the final class roots.
    modificator.commitChanges();

    RubySupportProvider[] providers = Extensions.getExtensions(RubySupportProvider.EP_NAME);
    for (RubySupportProvider provider : providers) {
      provider.sdkRootsChanged(sdk.getName(), modificator.getRoots(OrderRootType.CLASSES));
    }
  }


  @Override
  public void projectOpened() {
    // In unit-test mode no refresh or watcher setup happens.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      return;
    }
    final Runnable runnable = new Runnable() {
      public void run() {
        // The false argument makes this task non-cancellable.
        ProgressManager.getInstance().run(new Task.Backgroundable(project, "Refreshing gem paths", false) {
          public void run(@NotNull ProgressIndicator indicator) {
            Collection<Sdk> sdks = getRubySdks();
            if (!sdks.isEmpty()) {
              prepareGemRootsAndRefresh(myProject, sdks, null, ModalityState.defaultModalityState());
            }

            assert myProject != null : "Project must not be null here";
            // The project may have been disposed while the SDKs were refreshing; listener setup is
            // skipped then.
            if (!myProject.isDisposed()) {

              Module[] modules = ModuleManager.getInstance(myProject).getModules();
              for (Module module : modules) {
                if (RModuleUtil.getInstance().hasRubySupport(module) && !module.isDisposed()) {
                  GemRequirementsChangeWatcher.getInstance(module).start();
                }
              }

              // The connection uses the project as its parent disposable, so these subscriptions
              // end when the project is disposed.
              MessageBusConnection busConnection = myProject.getMessageBus().connect(myProject);
              busConnection.subscribe(ProjectTopics.MODULES, new ModuleAdapter() {
                @Override
                public void moduleAdded(@NotNull Project project, @NotNull Module module) {
                  if (RModuleUtil.getInstance().hasRubySupport(module)) {
                    GemRequirementsChangeWatcher.getInstance(module).start();
                  }
                }
              });
              // The watchers follow the modules' SDKs: a module that gets one is read, one without stops.
              busConnection.subscribe(ProjectTopics.PROJECT_ROOTS, new ModuleRootAdapter() {
                @Override
                public void rootsChanged(ModuleRootEvent event) {
                  // Every module is stopped and then restarted if it has Ruby support, so each
                  // roots change restarts the watchers.
                  for (Module module : ModuleManager.getInstance(myProject).getModules()) {
                    GemRequirementsChangeWatcher.getInstance(module).stop();
                    if (RModuleUtil.getInstance().hasRubySupport(module)) {
                      GemRequirementsChangeWatcher.getInstance(module).start();
                    }
                  }
                }
              });
              busConnection.subscribe(FacetManager.FACETS_TOPIC, new FacetManagerAdapter() {
                @Override
                public void facetRemoved(@NotNull Facet facet) {
                  enableRequirementsWatcherIfNeeded(facet);
                }

                @Override
                public void facetAdded(@NotNull Facet facet) {
                  enableRequirementsWatcherIfNeeded(facet);
                }

                @Override
                public void facetConfigurationChanged(@NotNull Facet facet) {
                  enableRequirementsWatcherIfNeeded(facet);
                }

                // The same rule applies to added, removed and reconfigured facets: the module's
                // watcher runs only while the module has Ruby support.
                private void enableRequirementsWatcherIfNeeded(@NotNull final Facet facet) {
                  final Module module = facet.getModule();
                  if (RModuleUtil.getInstance().hasRubySupport(module)) {
                    GemRequirementsChangeWatcher.getInstance(module).start();
                    return;
                  }
                  GemRequirementsChangeWatcher.getInstance(module).stop();
                }
              });
            }
          }
        });
      }
    };
    // Runs at once if the project is already initialized or the application is headless; otherwise
    // it waits for project initialization.
    if (project.isInitialized() || ApplicationManager.getApplication().isHeadlessEnvironment()) {
      runnable.run();
    } else {
      StartupManager.getInstance(project).runWhenProjectIsInitialized(runnable);
    }
  }

  /**
   * A set, so an SDK shared by several modules is refreshed once; modules with no Ruby SDK add
   * nothing.
   */
  private Collection<Sdk> getRubySdks() {
    final Set<Sdk> sdks = new HashSet<Sdk>();
    final Module[] modules = ModuleManager.getInstance(project).getModules();
    for (Module module : modules) {
      final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
      if (sdk != null) {
        sdks.add(sdk);
      }
    }
    return sdks;
  }

  /**
   * Without a project, root changes are applied directly rather than merged into one project roots
   * change.
   */
  public static void prepareGemRootsAndRefresh(@NotNull final Collection<Sdk> rubySdks, @Nullable final Runnable callback, ModalityState modalityState) {
    prepareGemRootsAndRefresh(null, rubySdks, callback, modalityState);
  }

  /**
   * The loop runs on the calling thread, a background task in projectOpened. The root edits, cache
   * update and callback run later on the UI thread under the given modality state.
   */
  public static void prepareGemRootsAndRefresh(@Nullable final Project project, @NotNull final Collection<Sdk> rubySdks, @Nullable final Runnable callback, ModalityState modalityState) {
    final RubyRemoteInterpreterManager remoteManager = RubyRemoteInterpreterManager.getInstance();
    final Map<String, Set<String>> urlsMap = new HashMap<String, Set<String>>();
    final Map<String, Set<String>> loadpathMap = new HashMap<String, Set<String>>();
    // Null entries and SDKs whose cache entry matches current values are dropped; if all are
    // dropped, only the callback runs.
    final List<Sdk> uncachedSdks = ContainerUtil.filter(rubySdks, new Condition<Sdk>() {
      public boolean value(Sdk sdk) {
        return sdk != null && !alreadyCached(sdk);
      }
    });
    int counter = 0;
    for (Sdk sdk : uncachedSdks) {
      sdk.getVersionString();
      remoteManager.updateHelpers(sdk);
      remoteManager.updateGemsCopy(sdk, null);
      urlsMap.put(sdk.getName(), GemUtil.determineGemUrlsForSDK(sdk));
      loadpathMap.put(sdk.getName(), buildLoadpathIfChanged(sdk));

      counter++;
      final ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
      if (indicator != null) {
        // The fraction is divided by the size of the full collection, including cached SDKs. For
        // example, with 4 SDKs of which 2 are uncached, it reaches 0.225 and then 0.45, not 0.9.
        indicator.setFraction(0.9 * counter / rubySdks.size());
      }
    }

    final Runnable r2 = new Runnable() {
      public void run() {
        ApplicationManager.getApplication().runWriteAction(new Runnable() {
          public void run() {
            final Runnable merge = new Runnable() {
              public void run() {
                for (Sdk sdk : uncachedSdks) {
                  refreshSdkRoots(GemManager.getInstance(), sdk, urlsMap.get(sdk.getName()), loadpathMap.get(sdk.getName()));
                }
              }
            };
            // For a live project, the per-SDK edits are merged into a single roots-change batch.
            if (project != null && !project.isDisposed()) {
              ProjectRootManagerEx.getInstanceEx(project).mergeRootsChangesDuring(merge);
            }
            else {
              merge.run();
            }
          }
        });
        // The cache is filled only after the roots are rewritten, recording the values read at
        // this point.
        for (Sdk sdk : uncachedSdks) {
          sdkPairCache.put(sdk.getName(), Pair.create(RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk),
                                                      Boolean.valueOf(RVMSupportUtil.isGlobalGempathIgnored(sdk))));
        }
        if (callback != null) {
          callback.run();
        }
      }
    };

    final Runnable r1 = new Runnable() {
      public void run() {
        // Dumb mode may start in the background while r2 runs, since changing roots can trigger
        // reindexing.
        DumbService.allowStartingDumbModeInside(DumbModePermission.MAY_START_BACKGROUND, r2);
      }
    };
    ApplicationManager.getApplication().invokeLater(r1, modalityState);
  }

  @Nullable
  private static Set<String> buildLoadpathIfChanged(Sdk sdk) {
    // A loadpath is built only for SDKs whose language level can change, and only when there is no
    // cache entry or the cached level differs. For example, cached RUBY18 and current RUBY19 gives
    // notRuby18 true, and refreshSdkRoots then rebuilds all roots.
    if (RubySdkUtil.canChangeLanguageLevel(sdk)) {
      final Pair<LanguageLevel, Boolean> pair = sdkPairCache.get(sdk.getName());
      final LanguageLevel languageLevel = RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk);
      if (pair == null || languageLevel != pair.first) {
        final boolean notRuby18 = (languageLevel != LanguageLevel.RUBY18);
        return RubySdkType.buildSdkLoadpath(notRuby18, RubySdkType.getInstance().getSdkAdditionalData(sdk), sdk);
      }
    }
    return null;
  }

  /**
   * True only when an entry exists and both the language level and the gempath flag equal the
   * current values.
   */
  private static boolean alreadyCached(@NotNull final Sdk rubySdk) {
    final Pair<LanguageLevel, Boolean> pair = sdkPairCache.get(rubySdk.getName());
    if (pair == null) return false;
    if (RubyLanguageLevelPusher.getEffectiveLanguageLevel(rubySdk) != pair.first) return false;
    if (RVMSupportUtil.isGlobalGempathIgnored(rubySdk) != pair.second) return false;
    return true;
  }

  /**
   * The project-close and component lifecycle callbacks do nothing; all setup happens in
   * projectOpened.
   */
  @Override
  public void projectClosed() {
  }

  @Override @NotNull
  public String getComponentName() {
    return "RubySdkPatcher";
  }

  public void initComponent() {
  }

  public void disposeComponent() {
  }
}
