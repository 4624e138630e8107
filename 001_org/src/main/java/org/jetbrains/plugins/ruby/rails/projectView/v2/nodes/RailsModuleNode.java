/*
 * Builds the project-view node for one Rails module and its first level of children. getChildren
 * scans the application home directory inside a read action and turns each known top-level folder
 * into its own folder node. The subfolders and files of app are added directly to the module's
 * child list rather than under an app node. It then appends nodes for migrations, assets, the
 * application, shared partials, layouts and external libraries, each only when its configured root
 * URL resolves or a flag allows it. Sorting uses a SortInfo fixed in the constructor, update sets
 * the module icon or clears the value once the module is gone, and contains rebuilds the children
 * to query the external-libraries node.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.AbstractModuleNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleFileIndex;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.platform.ModuleAttachProcessor;
import com.intellij.util.containers.HashSet;

import icons.RubyIcons;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.SprocketAssetsLoadPathManager;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.ApplicationFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.AssetsTopLevelFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.ConfigFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.ControllersFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.LayoutsFolder;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.LibFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.LogFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.MigrationsFolder;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.MinorFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.MinorFolderWithDoubleNameNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.ModelsFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.PublicFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.RSpecFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.SharedPartialsFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.TestUnitTestsFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.UnclassifiedDBFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.UnclassifiedHelpersFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.UnclassifiedViewsFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.VendorFolderNode;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

public class RailsModuleNode extends AbstractModuleNode implements RailsNodeDescriptor {
  private static final Logger logger = Logger.getInstance(RailsModuleNode.class.getName());

  /**
   * Per-module user-data flag. Only an explicit TRUE stored under it stops the external-libraries
   * node from being added or searched.
   */
  public static final Key<Boolean> RAILS_VIEW_TEST_MODE_HIDE_LIBRARIES =
      Key.create("RAILS_VIEW_TEST_MODE_HIDE_LIBRARIES");
  
  public static final String UNCLASSIFIED_TITLE = RBundle.message("rails.project.module.view.nodes.unclassified.mark");
  
  /**
   * Top-level folder names that createHomeFolderNode handles by name. Every name except app gets
   * its own node, and app is expanded by the caller instead. Any other directory becomes a generic
   * minor folder.
   */
  public static final Set<String> CUSTOMIZED_HOME_SUBFOLDERS_NAMES = new HashSet(Arrays.asList("app", "config", "db", "lib", "log", "public", "vendor", "test", "spec"));
  /**
   * Directory names skipped at the home level. createHomeFolderNode returns null for them, and the
   * caller adds nothing because the name is not app.
   */
  public static final Set<String> IGNORED_HOME_SUBFOLDERS_NAMES = new HashSet(Arrays.asList(".idea"));
  /**
   * Names under app that get their own nodes in addAppSubfolderNodes. Other app subdirectories
   * become double-named minor folders.
   */
  public static final Set<String> CUSTOMIZED_APP_SUBFOLDERS_NAMES = new HashSet(Arrays.asList("models", "controllers", "helpers", "views"));
  
  /**
   * Picks between the two module icons in update. It is fixed at construction.
   */
  private final boolean rubyModule;
  @NotNull private final SortInfo sortInfo;

  public RailsModuleNode(@NotNull final Module module, final ViewSettings viewSettings) {
    super(module.getProject(), module, viewSettings);
    rubyModule = RModuleUtil.getInstance().isRubyModule(module);
    final Module primaryModule = ModuleAttachProcessor.getPrimaryModule(module.getProject());
    // Only the project's primary module gets PRIMARY_NODE_NODE, with weight -1 against 0 for
    // DEFAULT_NODE, so it carries a lower weight than any other module node.
    final boolean isPrimaryNode = primaryModule == module;
    sortInfo = isPrimaryNode ? SortInfo.PRIMARY_NODE_NODE : SortInfo.DEFAULT_NODE;
  }

  @NotNull
  public Collection<? extends AbstractTreeNode> getChildren() {
    final List<AbstractTreeNode> nodesList = new ArrayList<AbstractTreeNode>();

    final Module module = getValue();
    final StandardRailsPaths railsPaths = RailsFacetUtil.getRailsAppPaths(module);
    // With assertions off, a null here would only fail later with a NullPointerException, at the
    // first use of the paths inside the read action.
    assert railsPaths != null;
    final VirtualFileManager fileManager = VirtualFileManager.getInstance();
    final ViewSettings viewSettings = getSettings();
    final VirtualFile homeDir = RailsFacetUtil.getRailsAppHomeDir(module);
    
    // A module without a home directory gets an empty child list.
    if (homeDir == null) return nodesList;
    final ModuleFileIndex fileIndex = ModuleRootManager.getInstance(module).getFileIndex();

    // runReadAction runs the body synchronously, so nodesList is fully filled when the method
    // returns. Both early returns inside happen before anything is added, which leaves the list
    // empty.
    ApplicationManager.getApplication().runReadAction(new Runnable() {
        public void run() {
            if (!homeDir.isValid()) return;
            final RailsApp app = RailsApp.fromModule(module);
            if (app == null) {
              return;
            }
            // Entries that are Sprockets asset roots are skipped here and in addAppSubfolderNodes.
            // The app assets root is shown only through the AssetsTopLevelFolderNode added below.
            final Set<VirtualFile> iconsRoots = SprocketAssetsLoadPathManager.getInstance(app).getAssetsRoots();
            //!!! from Module context
            final Collection<VirtualFile> children = RubyVirtualFileScanner.searchFilesUnderDirectory(module, homeDir, true, false);
            for (VirtualFile node : children) {
              if (!node.isValid()) continue;
              if (iconsRoots.contains(node)) {
                // skip assets root
                continue;
              }

              // A null descriptor means the entry was ignored (.idea), was an unexpected name, or
              // is app. Only app is expanded after that.
              AbstractTreeNode descriptor = createHomeFolderNode(node, fileIndex, module, viewSettings, railsPaths);
              if (descriptor != null) {
                nodesList.add(descriptor);
                continue;
              }
              // Children of app go straight into this list. For example, app/controllers ends up
              // as a sibling of the config node.
              if ("app".equals(node.getName()) && node.isDirectory()) {
                addAppSubfolderNodes(node, iconsRoots, fileIndex, module, nodesList, viewSettings);
              }
            }

            // A ModelsFolderNode can only come from app/models through addAppSubfolderNodes. When
            // there is none but the migrations root exists, a standalone MigrationsFolder is
            // added.
            if (!containsModelsFolder(nodesList)) {
              if (fileManager.findFileByUrl(railsPaths.getMigrationsRootURL()) != null) {
                nodesList.add(new MigrationsFolder(module, viewSettings));
              }
            }

            String appAssetsRootURL = railsPaths.getAppAssetsRootURL();
            final VirtualFile assetsTopRoot = fileManager.findFileByUrl(appAssetsRootURL);
            if (assetsTopRoot != null) {
              nodesList.add(new AssetsTopLevelFolderNode(module, assetsTopRoot, viewSettings));
            }

            if (fileManager.findFileByUrl(railsPaths.getControllerRootURL()) != null) {
              nodesList.add(new ApplicationFolderNode(module, viewSettings));
            }

            if (fileManager.findFileByUrl(railsPaths.getDefaultSharedPartialsRootURL()) != null) {
              nodesList.add(new SharedPartialsFolderNode(module, viewSettings));
            }

            if (fileManager.findFileByUrl(railsPaths.getLayoutsRootURL()) != null) {
              nodesList.add(new LayoutsFolder(module, viewSettings));
            }

            // The external-libraries node is added last, unless the test-mode flag hides it.
            if (!isHideLibrariesInTestMode(module)) {
              final Project project = getProject();
              assert project != null;
              nodesList.add(new ModuleExternalLibrariesNode(project, module, viewSettings));
            }
        }
    });

    return nodesList;
  }

  private static boolean isHideLibrariesInTestMode(final Module module) {
    assert module != null : "we do not expect null module  here";
    final Boolean hide = module.getUserData(RAILS_VIEW_TEST_MODE_HIDE_LIBRARIES);
    return hide != null && Boolean.TRUE.equals(hide);
  }  

  private static boolean containsModelsFolder(final List<AbstractTreeNode> children) {
    for (AbstractTreeNode child : children) {
      if (child instanceof ModelsFolderNode) {
        return true;
      }
    }
    return false;
  }

  /**
   * Expands the app directory into nodesList, skipping invalid entries, anything named assets and
   * asset roots. The four known subfolders map to their factory nodes. Other directories become
   * MinorFolderWithDoubleNameNode, flagged by whether they are test sources, and plain files
   * become FileWithDoubleNameNode relative to app's URL.
   */
  private static void addAppSubfolderNodes(final VirtualFile app,
                                           final Set<VirtualFile> iconsRoots,
                                           final ModuleFileIndex fileIndex,
                                           final Module module,
                                           final List<AbstractTreeNode> nodesList,
                                           final ViewSettings settings) {

    final String appHomeURL = app.getUrl();
    //noinspection RBBadMethodCall
    Collection<VirtualFile> children = RubyVirtualFileScanner.searchFilesUnderDirectory(module, app, true, false);
    for (VirtualFile child : children) {
      if (!child.isValid()) continue;
      // The check is by name as well as by identity, so an app/assets entry is omitted even when
      // it is not a registered asset root.
      if (child.getName().equals("assets")) continue;
      if (iconsRoots.contains(child)) {
        //skip assets root
        continue;
      }
      AbstractRailsPsiNodeDescriptor node;

      if (child.isDirectory()) {
        String folderName = child.getName();
        if (!CUSTOMIZED_APP_SUBFOLDERS_NAMES.contains(folderName)) {
          node = new MinorFolderWithDoubleNameNode(module, child, fileIndex.isInTestSourceContent(child), settings);
        } else if ("controllers".equals(folderName)) {
          node = ControllersFolderNode.create(module, settings);
        } else if ("models".equals(folderName)) {
          node = ModelsFolderNode.create(module, settings);
        } else if ("helpers".equals(folderName)) {
          node = UnclassifiedHelpersFolderNode.create(module, settings);
        } else if ("views".equals(folderName)) {
          node = UnclassifiedViewsFolderNode.create(module, settings);
        } else {
          // Reached only if CUSTOMIZED_APP_SUBFOLDERS_NAMES gains a name that has no branch here.
          // The entry is then logged and dropped.
          node = null;
          logger.error("Unexpected folder in Rails view: " + child.getPath());
        }
      } else {
        node = new FileWithDoubleNameNode(module, child, appHomeURL, settings);
      }

      if (node != null) {
        nodesList.add(node);
      }
    }
  }

  /**
   * Maps one entry of the home directory to its node. It returns null when the caller must skip
   * the entry or, for app, expand it. Files become FileNode relative to the Rails home URL.
   */
  @Nullable
  private static AbstractTreeNode createHomeFolderNode(VirtualFile node,
                                                ModuleFileIndex fileIndex,
                                                Module module,
                                                ViewSettings viewSettings, 
                                                StandardRailsPaths paths) {
    if (node.isDirectory()) {
      String folderName = node.getName();
      if (IGNORED_HOME_SUBFOLDERS_NAMES.contains(folderName)) {
        //hack: ingore some folders
        //noop when ok
      } else if (!CUSTOMIZED_HOME_SUBFOLDERS_NAMES.contains(folderName)) {
        return new MinorFolderNode(module, node, fileIndex.isInTestSourceContent(node), viewSettings);
      } else if ("spec".equals(folderName)) {
        return new RSpecFolderNode(module, viewSettings);
      } else if ("test".equals(folderName)) {
        return new TestUnitTestsFolderNode(module, viewSettings);
      } else if ("app".equals(folderName)) {
        //app folder is not represented in the tree
      } else if ("config".equals(folderName)) {
        return new ConfigFolderNode(module, viewSettings);
      } else if ("db".equals(folderName)) {
        return new UnclassifiedDBFolderNode(module, viewSettings);
      } else if ("lib".equals(folderName)) {
        return new LibFolderNode(module, viewSettings);
      } else if ("public".equals(folderName)) {
        return new PublicFolderNode(module, viewSettings);
      } else if ("log".equals(folderName)) {
        return new LogFolderNode(module, viewSettings);
      } else if ("vendor".equals(folderName)) {
        return new VendorFolderNode(module, viewSettings);
      } else {
        logger.error("Unexpected folder in Rails view: " + node.getPath());
      }
      return null;
    } else {
      return new FileNode(module, node, paths.getRailsApplicationHomeURL(), viewSettings);
    }
  }

  public void update(PresentationData data) {
    super.update(data);
    final Module module = getValue();
    // A missing or disposed module clears the node's value and leaves the icon unset.
    if (module == null || module.isDisposed()) {
      setValue(null);
      return;
    }
    final Icon icon = rubyModule ? RubyIcons.Rails.Rails_module_closed : RubyIcons.Rails.Jrails_module_closed;
    data.setIcon(icon);
  }

  @Nullable
  @NonNls
  public Condition<AnAction> getPreselectNewActionCondition() {
    return null;
  }

  @NotNull
  public SortInfo getSortInformation() {
    return sortInfo;
  }

  public boolean canDelete() {
    return true;
  }

  /**
   * Delegates to the sort info fixed in the constructor: -1 for the primary module, 0 otherwise.
   */
  public int getWeight() {
    return getSortInformation().getWeight();
  }

  /**
   * Both module sort infos return Integer.MAX_VALUE whatever the value of sortByType.
   */
  public int getTypeSortWeight(boolean sortByType) {
    return getSortInformation().getTypeSortWeight(sortByType);
  }

  /**
   * Checks the module's own content through the superclass first. Failing that, it builds the
   * whole child list again, repeating the directory scan. It then asks the first
   * ModuleExternalLibrariesNode found, so library files count as contained.
   */
  public boolean contains(@NotNull final VirtualFile file) {
    if (super.contains(file)) return true;

    if (!isHideLibrariesInTestMode(getValue())) {
      for (final AbstractTreeNode treeNode : getChildren()) {
        if (treeNode instanceof ModuleExternalLibrariesNode) {
          return ((ModuleExternalLibrariesNode)treeNode).contains(file);
        }
      }
    }

    return false;
  }
}
