/*
 * Computes and caches, per module, the Sprockets asset load-path roots that every registered
 * SprocketAssetsPathProvider extension reports. Each provider is asked once with a null group and
 * once per AssetsGroup: null-group roots are type-independent, and per-group roots are
 * type-dependent and also split into app-provider and other-provider sets. Each root getter that
 * finds its set null runs collectAssetsRoots, which fills all five sets at once and records a
 * LoadPathDescriptor for every root. Setting user-defined paths clears every cache, so the next
 * getter call recomputes from the providers. getInstance returns the module-level service for a
 * Rails app's module.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.OrderedSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths.AppAssetsPathProvider;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths.LoadPathDescriptor;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths.SprocketAssetsPathProvider;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;

public class SprocketAssetsLoadPathManager {
  private final Module module;

  /**
   * Starts as an empty list, so until paths are set getUsedDefinedAssetsDirs resolves to an empty
   * list.
   */
  private List<String> userDefinedAssetsPaths = new ArrayList<String>();

  /**
   * Resolved form of userDefinedAssetsPaths; null means the paths have not been resolved since the
   * last clearCaches.
   */
  private List<VirtualFile> cachedVirtualFiles;
  private Set<VirtualFile> typeDependentAssetsRoots;
  private Set<VirtualFile> typeInDependentAssetsRoots;
  private Set<VirtualFile> assetsRoots;
  private Set<VirtualFile> appTypeAssetsRoots;
  private Set<VirtualFile> notAppTypeAssetsRoots;

  /**
   * Filled only by collectAssetsRoots, so getDescriptor returns null for any file before the first
   * collection. For a file reported more than once, the last put wins, so a per-group descriptor
   * replaces the null-group one from the same provider.
   */
  private final Map<VirtualFile, LoadPathDescriptor> descriptorsByFile;

  public SprocketAssetsLoadPathManager(final Module module) {
    this.module = module;
    descriptorsByFile = new HashMap<VirtualFile, LoadPathDescriptor>();
  }

  public synchronized List<String> getUserDefinedAssetsPaths() {
    return userDefinedAssetsPaths;
  }

  /**
   * The list is wrapped read-only, so callers of getUserDefinedAssetsPaths cannot change it in
   * place. clearCaches must follow because every cached set and descriptor may depend on these
   * paths.
   */
  public synchronized void setUsedDefinedAssetsRootPaths(List<String> list) {
    this.userDefinedAssetsPaths = Collections.unmodifiableList(list);
    clearCaches();
  }

  public synchronized LoadPathDescriptor getDescriptor(@NotNull VirtualFile virtualFile) {
    return descriptorsByFile.get(virtualFile);
  }

  @NotNull
  public final synchronized Set<VirtualFile> getTypeDependentAssetsRoots() {
    // collectAssetsRoots fills all five root sets together, so whichever getter runs first
    // populates the others too.
    if (typeDependentAssetsRoots == null) {
      collectAssetsRoots(this.module);
    }
    return typeDependentAssetsRoots;
  }

  @NotNull
  public final synchronized Set<VirtualFile> getAppTypeAssetsRoots() {
    if (appTypeAssetsRoots == null) {
      collectAssetsRoots(this.module);
    }
    return appTypeAssetsRoots;
  }

  @NotNull
  public final synchronized Set<VirtualFile> getNotAppTypeAssetsRoots() {
    if (notAppTypeAssetsRoots == null) {
      collectAssetsRoots(this.module);
    }
    return notAppTypeAssetsRoots;
  }

  @NotNull
  public final synchronized Set<VirtualFile> getAssetsRoots() {
    if (assetsRoots == null) {
      collectAssetsRoots(this.module);
    }
    return assetsRoots;
  }

  @NotNull
  public final synchronized Set<VirtualFile> getTypeInDependentAssetsRoots() {
    if (typeInDependentAssetsRoots == null) {
      collectAssetsRoots(this.module);
    }
    return typeInDependentAssetsRoots;
  }

  /**
   * Resolves each path with VirtualFileUtil.findFileBy and drops paths that do not resolve. For
   * example, paths "a" and "b" where only "a" exists give a one-element list, which is cached
   * until the next setUsedDefinedAssetsRootPaths.
   */
  public List<VirtualFile> getUsedDefinedAssetsDirs() {
    final List<VirtualFile> cached = getCachedVirtualFiles();
    if (cached != null) {
      return cached;
    }

    final List<String> assetsDirsPaths = getUserDefinedAssetsPaths();
    final List<VirtualFile> assetsDirs = new ArrayList<VirtualFile>();

    for (String path : assetsDirsPaths) {
      final File file = new File(path);
      final VirtualFile virtualFile = VirtualFileUtil.findFileBy(path);
      if (virtualFile != null) {
        assetsDirs.add(virtualFile);
      }
    }

    setCachedVirtualFiles(assetsDirs);
    return assetsDirs;
  }

  /**
   * Nulling the fields makes the next getter call rebuild them, and clearing the map keeps it in
   * step with the sets.
   */
  private synchronized void clearCaches() {
    cachedVirtualFiles = null;
    typeDependentAssetsRoots = null;
    typeInDependentAssetsRoots = null;
    assetsRoots = null;
    appTypeAssetsRoots = null;
    notAppTypeAssetsRoots = null;
    descriptorsByFile.clear();
  }

  private synchronized void setCachedVirtualFiles(@NotNull List<VirtualFile> cachedVirtualFiles) {
    this.cachedVirtualFiles = cachedVirtualFiles;
  }

  private synchronized List<VirtualFile> getCachedVirtualFiles() {
    return cachedVirtualFiles;
  }

  public static SprocketAssetsLoadPathManager getInstance(@NotNull RailsApp railsApp) {
    return ModuleServiceManager.getService(railsApp.getModule(), SprocketAssetsLoadPathManager.class);
  }

  /**
   * OrderedSet keeps insertion order and drops duplicates, so the roots follow provider order and
   * appear once each even when several providers or groups report them.
   */
  private void collectAssetsRoots(@NotNull final Module module) {
    typeInDependentAssetsRoots = new OrderedSet<VirtualFile>();
    typeDependentAssetsRoots = new OrderedSet<VirtualFile>();
    appTypeAssetsRoots = new OrderedSet<VirtualFile>();
    notAppTypeAssetsRoots = new OrderedSet<VirtualFile>();
    assetsRoots = new OrderedSet<VirtualFile>();

    for (SprocketAssetsPathProvider ext : SprocketAssetsPathProvider.EP_NAME.getExtensions()) {

      // A null group asks for roots that apply to every asset type.
      final List<LoadPathDescriptor> paths = ext.getLoadPath(module, null);
      for (LoadPathDescriptor desc : paths) {
        final VirtualFile file = desc.getVirtualFile();
        typeInDependentAssetsRoots.add(file);
        assetsRoots.add(file);
        descriptorsByFile.put(file, desc);
      }

      for (AssetsGroup group : AssetsGroup.values()) {
        final List<LoadPathDescriptor> descriptors = ext.getLoadPath(module, group.getName());
        for (LoadPathDescriptor desc : descriptors) {
          final VirtualFile file = desc.getVirtualFile();
          typeDependentAssetsRoots.add(file);
          assetsRoots.add(file);

          // The app and non-app split is made only for per-group roots, so null-group roots are in
          // neither set.
          if (ext instanceof AppAssetsPathProvider) {
            appTypeAssetsRoots.add(file);
          } else {
            notAppTypeAssetsRoots.add(file);
          }
          descriptorsByFile.put(file, desc);
        }
      }
    }
  }

}
