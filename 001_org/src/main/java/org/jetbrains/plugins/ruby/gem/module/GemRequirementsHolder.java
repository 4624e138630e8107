/*
 * Per-module service that records which gem dependencies each project file declares, keyed by the
 * file's path relative to the project base directory. Two multimaps index the same pairs in both
 * directions: dependency to sources, and source to dependencies. Every change is made while
 * holding the lock on sourcesByDependency, which keeps the two maps in step. updateRequirements
 * replaces one file's set, removeRequirementsFromDirectory drops every file below a directory, and
 * getRequirements returns a snapshot of every dependency that still has a source.
 */
package org.jetbrains.plugins.ruby.gem.module;

import com.intellij.openapi.application.ex.ApplicationManagerEx;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.MultiValuesMap;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.util.ArrayUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;

/**
 * Keeps information about gem requirements from module files
 */
public class GemRequirementsHolder {
  private static final GemDependency[] EMPTY_DEPENDENCIES = new GemDependency[0];

  private final Module module;
  /**
   * Also the lock object for both maps; any code touching either map must synchronize on it.
   */
  private final MultiValuesMap<GemDependency, String> sourcesByDependency = new MultiValuesMap<GemDependency, String>();
  /**
   * Reverse index that lets a file's dependencies be found on removal without scanning every
   * dependency.
   */
  private final MultiValuesMap<String, GemDependency> dependenciesBySource = new MultiValuesMap<String, GemDependency>();

  public GemRequirementsHolder(Module module) {
    this.module = module;
  }

  public static GemRequirementsHolder getInstance(Module module) {
    return ModuleServiceManager.getService(module, GemRequirementsHolder.class);
  }

  /**
   * The keys are copied under the lock and then into a new HashSet, so the caller's set is
   * detached from later registrations.
   */
  public Set<GemDependency> getRequirements() {
    final GemDependency[] deps;
    synchronized (sourcesByDependency) {
      final Set<GemDependency> dependencySet = sourcesByDependency.keySet();
      deps = dependencySet.toArray(new GemDependency[dependencySet.size()]);
    }

    Set<GemDependency> result = new HashSet<GemDependency>();
    Collections.addAll(result, deps);

    return result;
  }

  /**
   * A file with no resolvable path registers nothing; each registration takes the lock separately.
   */
  private void addRequirements(@NotNull Collection<GemDependency> requirements, @Nullable PsiFile file) {
    final String source = getSourcePath(file);
    if (source == null) {
      return;
    }

    for (GemDependency dependency : requirements) {
      registerRequirement(dependency, source);
    }
  }

  /**
   * Removing first drops dependencies the file no longer declares: a file that went from {rails,
   * rake} to {rails} ends with only rails recorded.
   */
  public void updateRequirements(@NotNull Collection<GemDependency> requirements, @Nullable PsiFile file) {
    removeRequirements(file);
    addRequirements(requirements, file);
  }

  /**
   * Returns the dependencies that were removed, or the shared empty array when the file has no
   * path or no entries; unregistering iterates over a copied array.
   */
  public GemDependency[] removeRequirements(@Nullable PsiFile file) {
    final String source = getSourcePath(file);

    synchronized (sourcesByDependency) {
      final Collection<GemDependency> dependencies = source != null ? dependenciesBySource.get(source) : null;
      if (dependencies != null) {
        final GemDependency[] gemDependencies = dependencies.toArray(new GemDependency[dependencies.size()]);
        for (GemDependency gemDependency : gemDependencies) {
          unregisterRequirement(gemDependency, source);
        }
        return gemDependencies;
      }
    }
    return EMPTY_DEPENDENCIES;
  }

  /**
   * Clears both indexes under a single lock so they never disagree.
   */
  void clear() {
    synchronized (sourcesByDependency) {
      sourcesByDependency.clear();
      dependenciesBySource.clear();
    }
  }

  /**
   * Null dependencies are ignored; both maps are updated together so each pair appears in both
   * directions.
   */
  private void registerRequirement(@Nullable GemDependency dependency, @NotNull String source) {
    if (dependency == null) {
      return;
    }
    synchronized (sourcesByDependency) {
      sourcesByDependency.put(dependency, source);
      dependenciesBySource.put(source, dependency);
    }
  }

  private void unregisterRequirement(@Nullable GemDependency dependency, @NotNull String source) {
    if (dependency == null) {
      return;
    }
    synchronized (sourcesByDependency) {
      sourcesByDependency.remove(dependency, source);
      dependenciesBySource.remove(source, dependency);
    }
  }

  @Nullable
  private String getSourcePath(@Nullable PsiFileSystemItem file) {
    if (file == null) {
      // only tests pass no file
      assert ApplicationManagerEx.getApplicationEx().isUnitTestMode();
      return "test_source";
    }
    Project project = module.getProject();

    final VirtualFile vFile = file.getVirtualFile();
    final VirtualFile projectBase = project.getBaseDir();
    if (projectBase == null || vFile == null) {
      return null;
    }

    return VfsUtilCore.getRelativePath(vFile, projectBase, '/');
  }

  public void removeRequirementsFromDirectory(@NotNull PsiDirectory directory) {
    final String relPathToRemove = getSourcePath(directory);
    if (relPathToRemove == null) {
      return;
    }

    // The trailing '/' keeps look-alike siblings out: removing "lib" matches "lib/a.rb" but not
    // "library/b.rb", and it does not match the directory's own path.
    String prefix = relPathToRemove + '/';
    synchronized (sourcesByDependency) {
      // Keys are copied to an array because entries are unregistered during the loop.
      final String[] paths = ArrayUtil.toStringArray(dependenciesBySource.keySet());
      for (String path : paths) {
        if (path == null || !path.startsWith(prefix)) {
          continue;
        }

        final Collection<GemDependency> deps = dependenciesBySource.get(path);
        if (deps == null) {
          continue;
        }

        final GemDependency[] dependencies = deps.toArray(new GemDependency[deps.size()]);
        for (GemDependency dependency : dependencies) {
          unregisterRequirement(dependency, path);
        }
      }
    }
  }
}
