/*
 * Maps a file or directory inside a Rails module's application home to the project-view node
 * descriptors that represent it, or to an empty list when this provider shows nothing for it. Both
 * public entry points delegate to createDescriptorFor and differ only in whether plain files get
 * nodes. That method classifies the entry by the first folder below the app home: the home itself
 * becomes the module node, plain files directly in home become file nodes, customized folder names
 * go to createDescriptorForTopFolder and all other names to createDescriptorForHomeChild.
 * Sprockets asset roots are looked up again on each call and used to hide entries under a root or
 * to replace a root directory with an AssetsRootFolderNode.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.providers;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleFileIndex;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.SprocketAssetsLoadPathManager;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths.LoadPathDescriptor;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.FileNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsModuleNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.AssetsRootFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.ConfigFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.FolderSubFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.LibFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.LogFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.MinorFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.PublicFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.RSpecFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.VendorFolderNode;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;

/**
 * Holds no fields, so each call recomputes the app home, file index and asset roots from the
 * module it is given.
 */
public class FromUnclassifiedApplicationHomeFoldersProvider implements RailsProjectViewStructureProvider {

  @NotNull
  @Override
  public List<? extends RailsNodeDescriptor> createDescriptorToUpdate(@NotNull PsiElement changedParent,
                                                                      @NotNull VirtualFile file,
                                                                      @NotNull Module rubyOnRailsModule,
                                                                      ViewSettings viewSettings) {
    // Passing false means plain files yield no descriptors on update; only directories and the
    // module node are rebuilt.
    return createDescriptorFor(false, changedParent, file, rubyOnRailsModule, viewSettings);
  }

  @NotNull
  @Override
  public List<? extends RailsNodeDescriptor> createNodeDescriptorFor(@NotNull PsiElement element,
                                                                     @NotNull VirtualFile file,
                                                                     @NotNull Module rubyOnRailsModule,
                                                                     ViewSettings viewSettings) {
    // Passing true lets plain files produce FileNode descriptors when nodes are first created.
    return createDescriptorFor(true, element, file, rubyOnRailsModule, viewSettings);
  }

  @NotNull
  private List<? extends RailsNodeDescriptor> createDescriptorFor(boolean createNodesForFiles,
                                                                  @NotNull PsiElement element,
                                                                  @NotNull VirtualFile file,
                                                                  @NotNull Module rubyOnRailsModule,
                                                                  ViewSettings viewSettings) {
    final VirtualFile appHomeDir = RailsFacetUtil.getRailsAppHomeDir(rubyOnRailsModule);
    // The non-strict ancestor check counts the home directory itself as inside, so it reaches the
    // module-node case below; modules without a home, or files outside it, get nothing.
    if (appHomeDir == null || !VfsUtil.isAncestor(appHomeDir, file, false)) {
      return Collections.emptyList();
    }
    if (Comparing.equal(file, appHomeDir)) {
      return Collections.singletonList(new RailsModuleNode(rubyOnRailsModule, viewSettings));
    }

    final VirtualFile parent = file.getParent();
    final String folderName;
    // A direct child of home that is a directory names itself, while a plain file there has no
    // folder and gets null; deeper entries take the first segment below home, so
    // home/config/locales/en.yml yields "config".
    if (Comparing.equal(parent, appHomeDir)) {
      folderName = file.isDirectory() ? file.getName() : null;
    } else {
      folderName = VirtualFileUtil.getFirstFolderNameFromRelativePath(file, appHomeDir);
    }

    // The asserts record that a null folder name is expected only for a plain file lying directly
    // in the home directory.
    if (folderName == null) {
      assert !file.isDirectory() : "Shouldn't be directory: " + file.getPath();
      assert Comparing.equal(parent, appHomeDir) : "Should be under app dir: " + file.getPath();

      if (createNodesForFiles) {
        return Collections.singletonList((RailsNodeDescriptor)new FileNode(rubyOnRailsModule, file, appHomeDir.getUrl(), viewSettings));
      } else {
        return Collections.emptyList();
      }
    }

    final ModuleFileIndex moduleFileIndex = ModuleRootManager.getInstance(rubyOnRailsModule).getFileIndex();

    // The top-level folder that contains the entry, or the entry itself when it is that folder;
    // its URL is the base passed to nested nodes.
    final VirtualFile homeFsDirChild = appHomeDir.findChild(folderName);
    assert homeFsDirChild != null;

    // Names in the customized set get dedicated folder nodes; every other name is treated as a
    // generic home child.
    if (!RailsModuleNode.CUSTOMIZED_HOME_SUBFOLDERS_NAMES.contains(folderName)) {
      return createDescriptorForHomeChild(
        createNodesForFiles, file, rubyOnRailsModule, viewSettings, appHomeDir,
        parent, folderName, moduleFileIndex, homeFsDirChild
      );
    } else {
      return createDescriptorForTopFolder(createNodesForFiles, file, rubyOnRailsModule, viewSettings, folderName, homeFsDirChild);
    }
  }

  private List<? extends RailsNodeDescriptor> createDescriptorForHomeChild(boolean createNodesForFiles, VirtualFile file, Module rubyOnRailsModule,
                                                                           ViewSettings viewSettings, VirtualFile appHomeDir,
                                                                           VirtualFile parent, String folderName,
                                                                           ModuleFileIndex moduleFileIndex,
                                                                           VirtualFile homeFsDirChild) {
    // Ignored folder names, and everything beneath them, produce no descriptors.
    if (RailsModuleNode.IGNORED_HOME_SUBFOLDERS_NAMES.contains(folderName)) {
      return Collections.emptyList();
    }

    // Asset Roots
    final RailsApp railsApp = RailsApp.fromModule(rubyOnRailsModule);
    // Without a RailsApp or manager the root set is empty, so no coverage check matches and every
    // entry is handled as an ordinary folder or file.
    final SprocketAssetsLoadPathManager manager = railsApp != null ? SprocketAssetsLoadPathManager.getInstance(railsApp) : null;
    final Set<VirtualFile> roots = (manager != null) ? manager.getAssetsRoots() : Collections.<VirtualFile>emptySet();
    if (file.isDirectory()) {
      final FolderSubFolderNode folderSubFolderNode;

      // A directory that is itself an asset root is shown as an AssetsRootFolderNode; if the
      // manager has no descriptor for it, nothing is shown at all.
      if (manager != null && roots.contains(file)) {
        final LoadPathDescriptor descriptor = manager.getDescriptor(file);
        if (descriptor != null) {
          folderSubFolderNode = new AssetsRootFolderNode(
            rubyOnRailsModule,
            descriptor,
            viewSettings
          );
          return Collections.singletonList((RailsNodeDescriptor)folderSubFolderNode);
        } else {
          return Collections.emptyList();
        }
      } else if (isCoveredByRoots(file, homeFsDirChild, roots)) {
        return Collections.emptyList();
      }

      // Remaining directories become either a minor top-level folder node or a nested folder node,
      // chosen in createSubfolderNode.
      return Collections.<RailsNodeDescriptor>singletonList(
        createSubfolderNode(file, homeFsDirChild, appHomeDir, rubyOnRailsModule, moduleFileIndex, viewSettings)
      );
    } else if (createNodesForFiles) {
      // Plain files go through the same root coverage check as directories before getting a
      // FileNode anchored at their top-level folder.
      if (isCoveredByRoots(file, homeFsDirChild, roots)) {
        return Collections.emptyList();
      }
      return Collections.singletonList((RailsNodeDescriptor)new FileNode(
        rubyOnRailsModule, file, homeFsDirChild.getUrl(), viewSettings
      ));
    } else {
      return Collections.emptyList();
    }
  }

  private boolean isCoveredByRoots(VirtualFile file, VirtualFile homeFsDirChild, Set<VirtualFile> roots) {
    for (VirtualFile root : roots) {
      // Either test hides the entry: a root equal to the top-level folder covers everything in it,
      // and a root that is an ancestor of the file, or the file itself, covers that file. For
      // example, root home/frontend/css hides home/frontend/css/site.css but not
      // home/frontend/js/app.js. An empty root set always returns false.
      if (Comparing.equal(root, homeFsDirChild) || VfsUtil.isAncestor(root, file, false)) {
        return true;
      }
    }
    return false;
  }

  private List<? extends RailsNodeDescriptor> createDescriptorForTopFolder(boolean createNodesForFiles, VirtualFile file,
                                                                           Module rubyOnRailsModule, ViewSettings viewSettings,
                                                                           String folderName, VirtualFile homeFsDirChild) {
    // The app, db and test folders yield nothing from this provider at any depth.
    if ("app".equals(folderName)) {
      return Collections.emptyList();
    } else if ("db".equals(folderName)) {
      return Collections.emptyList();
    } else if ("test".equals(folderName)) {
      return Collections.emptyList();
    }

    final FolderSubFolderNode result;
    // Only the top-level folder itself gets a specialized node; a customized name without a case
    // below gets no descriptor.
    if (file.isDirectory() && Comparing.equal(homeFsDirChild, file)) {

      if ("spec".equals(folderName)) {
        result = new RSpecFolderNode(rubyOnRailsModule, viewSettings);
      } else if ("config".equals(folderName)) {
        result = new ConfigFolderNode(rubyOnRailsModule, viewSettings);
      } else if ("lib".equals(folderName)) {
        result = new LibFolderNode(rubyOnRailsModule, viewSettings);
      } else if ("public".equals(folderName)) {
        result = new PublicFolderNode(rubyOnRailsModule, viewSettings);
      } else if ("log".equals(folderName)) {
        result = new LogFolderNode(rubyOnRailsModule, viewSettings);
      } else if ("vendor".equals(folderName)) {
        result = new VendorFolderNode(rubyOnRailsModule, viewSettings);
      } else {
        result = null;
      }
      return (result != null) ? Collections.<RailsNodeDescriptor>singletonList(result) : Collections.<RailsNodeDescriptor>emptyList();
    } else if (file.isDirectory()) {
      final RailsApp railsApp = RailsApp.fromModule(rubyOnRailsModule);
      final SprocketAssetsLoadPathManager manager = railsApp != null ? SprocketAssetsLoadPathManager.getInstance(railsApp) : null;
      final Set<VirtualFile> roots = (manager != null) ? manager.getNotAppTypeAssetsRoots() : Collections.<VirtualFile>emptySet();
      // A nested directory that is a non-app root becomes an AssetsRootFolderNode; when no
      // descriptor is found it falls through to the generic folder node below.
      if (manager != null && roots.contains(file)) {
        final LoadPathDescriptor descriptor = manager.getDescriptor(file);
        if (descriptor != null) {
          return Collections.<RailsNodeDescriptor>singletonList(new AssetsRootFolderNode(rubyOnRailsModule, descriptor, viewSettings));
        }
      }
      // Nested directories are not filtered by root coverage here, so each one still gets a folder
      // node anchored at the top-level folder's URL.
      return Collections.<RailsNodeDescriptor>singletonList(
        new FolderSubFolderNode(
          rubyOnRailsModule,
          file,
          homeFsDirChild.getUrl(),
          viewSettings
        )
      );
    } else if (createNodesForFiles) {
      // Files are filtered against all asset roots, the same way ordinary home children are.
      final RailsApp railsApp = RailsApp.fromModule(rubyOnRailsModule);
      final SprocketAssetsLoadPathManager manager = railsApp != null ? SprocketAssetsLoadPathManager.getInstance(railsApp) : null;
      final Set<VirtualFile> roots = (manager != null) ? manager.getAssetsRoots() : Collections.<VirtualFile>emptySet();
      // Plain files use all asset roots, so a file inside any root, or inside a top-level folder
      // that is a root, is dropped.
      if (isCoveredByRoots(file, homeFsDirChild, roots)) {
        return Collections.emptyList();
      }
      return Collections.<RailsNodeDescriptor>singletonList(
        new FileNode(rubyOnRailsModule, file, homeFsDirChild.getUrl(), viewSettings)
      );
    } else {
      // On the update path, plain files inside customized folders produce no descriptors.
      return Collections.emptyList();
    }
  }

  private FolderSubFolderNode createSubfolderNode(VirtualFile file, VirtualFile homeFsDirChild, VirtualFile appHomeDir,
                                                  Module rubyOnRailsModule, ModuleFileIndex moduleFileIndex,
                                                  ViewSettings viewSettings) {
    final VirtualFile currentFolderParent = file.getParent();
    final FolderSubFolderNode folderSubFolderNode;
    // A direct child of home becomes a MinorFolderNode that carries whether the module's file
    // index counts it as test source; deeper folders get a FolderSubFolderNode rooted at the
    // top-level folder's URL.
    if (Comparing.equal(currentFolderParent, appHomeDir)) {
      folderSubFolderNode = new MinorFolderNode(rubyOnRailsModule, file, moduleFileIndex.isInTestSourceContent(file), viewSettings);
    } else {
      folderSubFolderNode = new FolderSubFolderNode(
        rubyOnRailsModule,
        file,
        homeFsDirChild.getUrl(),
        viewSettings
      );
    }
    return folderSubFolderNode;
  }

  @NotNull
  @Override
  public List<RailsNodeDescriptor> createAffectedNodeDescriptorFor(@NotNull PsiElement element,
                                                                   @NotNull VirtualFile file,
                                                                   @NotNull Module rubyOnRailsModule,
                                                                   ViewSettings viewSettings) {
    // This provider reports no extra affected nodes; only the descriptors built above are
    // refreshed.
    return Collections.emptyList();
  }
}
