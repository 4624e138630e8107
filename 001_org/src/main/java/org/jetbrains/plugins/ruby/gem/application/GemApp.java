/*
 * Wraps a module that has a gem facet and finds the gem files at the top level of its content
 * roots. The gemspec is located once, at construction, while the built .gem files are listed
 * afresh on each call. Instances are made only through fromModule, which returns null when the
 * module is null or has no gem facet.
 */
package org.jetbrains.plugins.ruby.gem.application;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.application.facet.GemFacet;

public class GemApp {
  private final Module module;
  private final GemFacet facet;
  private final VirtualFile gemspecFile;

  private GemApp(@NotNull final Module module, final GemFacet facet) {
    this.module = module;
    this.facet = facet;
    // Computed once, so a gemspec added or removed later is not seen by this instance.
    gemspecFile = findGemspecFile();
  }

  @Nullable
  private VirtualFile findGemspecFile() {
    // Only direct children of each content root are checked, not subfolders; the first .gemspec
    // met in root-then-child order wins.
    for (VirtualFile contentRoot : ModuleRootManager.getInstance(module).getContentRoots()) {
      for (VirtualFile file : contentRoot.getChildren()) {
        final String extension = file.getExtension();
        if (extension != null && "gemspec".equals(extension)) {
          return file;
        }
      }
    }
    return null;
  }

  @Nullable
  public BuiltGem findLastBuiltGem() {
    final List<BuiltGem> builtGems = findBuiltGems();
    if (!builtGems.isEmpty()) {
      // Sorts by BuiltGem's own ordering, so "last" is the greatest element under that ordering,
      // not necessarily the newest file on disk.
      Collections.sort(builtGems);
      return builtGems.get(builtGems.size() - 1);
    } else {
      return null;
    }
  }

  public List<BuiltGem> findBuiltGems() {
    final List<BuiltGem> gems = new ArrayList<BuiltGem>();
    for (VirtualFile contentRoot : ModuleRootManager.getInstance(module).getContentRoots()) {
      for (VirtualFile file : contentRoot.getChildren()) {
        final String extension = file.getExtension();
        // Putting the literal first keeps a null extension, as for a file with no dot, from
        // throwing.
        if ("gem".equals(extension)) {
          gems.add(new BuiltGem(file));
        }
      }
    }
    return gems;
  }

  @Nullable
  public VirtualFile getGemspecFile() {
    return gemspecFile;
  }

  @Nullable
  public static GemApp fromModule(@Nullable final Module module) {
    if (null != module) {
      final GemFacet gemFacet = GemFacet.getInstance(module);
      if (null != gemFacet) {
        return new GemApp(module, gemFacet);
      }
    }

    return null;
  }

  public GemFacet getFacet() {
    return facet;
  }
}
