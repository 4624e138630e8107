/*
 * Supplies file-reference roots and lookup contexts for files in modules with Rails support. When
 * Sprockets assets are enabled, roots come from the asset load paths. Otherwise they come from the
 * app's public directory. getRoots and getContexts both use collectAssetsRoots, which narrows the
 * asset directories to those whose load-path type fits the referencing file's asset type. findRoot
 * answers only for files strictly inside the public root, and isMine limits the helper to files
 * whose module has Rails support.
 */
package org.jetbrains.plugins.ruby.rails;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper;
import com.intellij.util.containers.OrderedSet;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.SprocketAssetsLoadPathManager;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.SprocketsUtil;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths.LoadPathDescriptor;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;

public class RailsFileReferenceHelper extends FileReferenceHelper {

  /**
   * Returns the public directory only when the file lies strictly below it; because isAncestor is
   * called with strict set to true, the public directory itself yields null.
   */
  @Nullable
  public PsiFileSystemItem findRoot(final Project project, @NotNull final VirtualFile file) {
    final RailsApp app = RailsApp.fromFile(project, file);
    if (app != null) {
      final VirtualFile publicRoot = app.getPublicRoot();
      if (publicRoot != null && VfsUtilCore.isAncestor(publicRoot, file, true)) {
        return PsiManager.getInstance(project).findDirectory(publicRoot);
      }
    }
    return null;
  }

  @NotNull
  public Collection<PsiFileSystemItem> getRoots(@NotNull final Module module) {
    final RailsApp app = RailsApp.fromModule(module);
    if (app != null) {
      // With assets enabled the public root is never consulted, so an empty asset set gives an
      // empty result rather than a fallback to the public directory.
      if (SprocketsUtil.areAssetsEnabled(app)) {
        final Set<PsiFileSystemItem> assetsRoots = collectAssetsRoots(module, null);
        if (!assetsRoots.isEmpty()) {
          return assetsRoots;
        }
        return Collections.emptyList();
      }

      final VirtualFile publicRoot = app.getPublicRoot();
      if (publicRoot != null) {
        final PsiDirectory publicDir = PsiManager.getInstance(module.getProject()).findDirectory(publicRoot);
        if (publicDir != null) {
          return Collections.singletonList((PsiFileSystemItem)publicDir);
        }
      }
    }
    return Collections.emptyList();
  }

  @NotNull
  public Collection<PsiFileSystemItem> getContexts(@NotNull final Project project, @NotNull final VirtualFile file) {
    // The ordered set keeps the file's parent directory first, ahead of any asset roots, and drops
    // a duplicate when that parent is itself an asset root.
    final Set<PsiFileSystemItem> result = new OrderedSet<PsiFileSystemItem>();

    final PsiFileSystemItem parent = getPsiFileSystemItem(project, file);
    if (parent != null) {
      final PsiFileSystemItem context = parent.getParent();
      if (context != null) {
        result.add(context);
      }
    }

    final PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    if (psiFile != null) {
      final Module module = ModuleUtilCore.findModuleForPsiElement(psiFile);
      if (module != null) {
        final RailsApp app = RailsApp.fromModule(module);
        if (app != null) {
          // Asset roots are added as extra contexts only for Sprockets apps, filtered by this
          // file's asset type.
          if (SprocketsUtil.areAssetsEnabled(app)) {
            result.addAll(collectAssetsRoots(module, psiFile));
          }
        }
      }
    }

    return result;
  }

  /**
   * Gathers every valid asset load-path directory into assetsRoots and, in parallel, the ones
   * matching the file's asset type into typeRoots; a null file means no type filter.
   */
  private static Set<PsiFileSystemItem> collectAssetsRoots(@NotNull final Module module, @Nullable final PsiFile file) {
    final Set<PsiFileSystemItem> assetsRoots = new OrderedSet<PsiFileSystemItem>();
    final Set<PsiFileSystemItem> typeRoots = new OrderedSet<PsiFileSystemItem>();

    final PsiManager manager = PsiManager.getInstance(module.getProject());
    final RailsApp app = RailsApp.fromModule(module);
    if (app != null) {
      final SprocketAssetsLoadPathManager loadPathManager = SprocketAssetsLoadPathManager.getInstance(app);

      // In getRoots the file is null, so type stays null and every root with a descriptor passes
      // the filter below.
      final String type = file != null ? SprocketsUtil.getAssetType(null, file) : null;


      for (VirtualFile root : loadPathManager.getAssetsRoots()) {
        if (root.isValid()) {
          final PsiDirectory assetDir = manager.findDirectory(root);
          if (assetDir != null) {
            assetsRoots.add(assetDir);

            // A root without a descriptor counts toward assetsRoots only, never toward typeRoots.
            final LoadPathDescriptor loadPathDescriptor = loadPathManager.getDescriptor(root);
            if (loadPathDescriptor != null) {
              final String assetType = loadPathDescriptor.getType();
              // A root passes when either type is unknown, the types are equal, or the root is
              // typed "images"; for example, a "javascripts" file keeps javascripts and images
              // roots but drops stylesheets roots.
              if (assetType == null || type == null || assetType.equals(type) || assetType.equals("images")) {
                typeRoots.add(assetDir);
              }
            }
          }
        }
      }
    }

    // Falls back to all asset roots when no root matched, so a file whose type fits no load path
    // still sees every asset directory.
    return typeRoots.size() > 0 ? typeRoots : assetsRoots;
  }

  public boolean isMine(final Project project, @NotNull final VirtualFile file) {
    // When the file index gives no module, the module of the file's PSI is tried before giving up.
    Module module = ModuleUtilCore.findModuleForFile(file, project);
    if (module == null) {
      final PsiFile psi = PsiManager.getInstance(project).findFile(file);
      module = psi == null ? null : ModuleUtilCore.findModuleForPsiElement(psi);
    }

    return module != null && RailsFacetUtil.hasRailsSupport(module);
  }
}
