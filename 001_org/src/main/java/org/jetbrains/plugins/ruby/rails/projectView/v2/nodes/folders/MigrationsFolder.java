/*
 * Builds the project-view node for a Rails module's migrations directory, which is found through
 * the Rails facet paths when the node is constructed. Its children are whatever the base folder
 * node lists, plus schema and seeds nodes when the Rails app reports those files. Files whose
 * names match the migration template become migration file nodes, and sub-directories become
 * FolderSubFolderNode instances. Containment is widened so that the application's schema.rb and
 * seeds.rb count as inside this node even though they sit outside the migrations directory.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;

import icons.RubyIcons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.migrations.MigrationParser;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.rails.projectView.v2.PreselectGeneratorCondition;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.DBSchemaNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.DBSeedsNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.FileNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.MigrationFileNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

public class MigrationsFolder extends AbstractFolderNode {
  /**
   * Loaded once from the resource bundle and shared by the tree text and the test presentation, so
   * both always show the same label.
   */
  private static final String migrationsPresentableName = RBundle.message("rails.project.module.view.nodes.migrations.presentable");

  public MigrationsFolder(@NotNull final Module module, ViewSettings settings) {
    // The directory is resolved before the superclass constructor runs, so the module must already
    // have Rails facet paths and an existing migrations root.
    super(module, findMigrationsDirectory(module), "MODELS_SUBTREE", settings);
  }

  /**
   * Static so that createFolderNode and other callers build sub-folders with the same subtree id
   * as this root node.
   */
  public static FolderSubFolderNode createSubFolderNode(Module module, VirtualFile directory, ViewSettings viewSettings) {
    return new FolderSubFolderNode(module, directory, "MODELS_SUBTREE", viewSettings);
  }

  /**
   * findFileByUrl returns null for a URL with no file behind it, so with assertions disabled a
   * missing migrations root reaches the constructor as null.
   */
  private static VirtualFile findMigrationsDirectory(final Module module) {
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    assert paths != null;
    final String migrationsRootURL = paths.getMigrationsRootURL();
    final VirtualFile migrationsRoot = VirtualFileManager.getInstance().findFileByUrl(migrationsRootURL);
    assert migrationsRoot != null;
    return migrationsRoot;
  }

  @Override
  protected String getTestPresentationImpl(@NotNull final NodeId nodeId, @NotNull final PsiElement psiElement) {
    return migrationsPresentableName;
  }

  @Override
  protected void updateImpl(final PresentationData data) {
    data.setPresentableText(migrationsPresentableName);
    data.setIcon(RubyIcons.Rails.MigrationsClosed);
  }

  @Override
  public Condition<AnAction> getPreselectNewActionCondition() {
    return new PreselectGeneratorCondition("migration");
  }

  @Override
  protected boolean containsImpl(@NotNull final VirtualFile file) {
    // Files under the migrations directory are accepted by the base check; anything else qualifies
    // only as the schema or seeds file.
    if (super.containsImpl(file)) return true;
    VirtualFile parent = file.getParent();
    // A file with no parent, such as a filesystem root, is rejected before the URL checks run.
    if (parent == null) return false;

    // schema
    if (isFileDBSchema(file, getModule())) return true;

    // seeds
    if (isFileDBSeeds(file, getModule())) return true;

    return false;
  }

  public static boolean isFileDBSchema(final VirtualFile file, final Module module) {
    // The name test is a cheap filter: a schema.rb in any other folder passes it but then fails
    // the exact URL comparison against the application home's schema URL.
    if (!"schema.rb".equals(file.getName())) return false;
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    assert paths != null;
    final String schemaUrl = StandardRailsPaths.buildDBSchemaUrl(paths.getRailsApplicationHomeURL());
    return file.getUrl().equals(schemaUrl);
  }

  public static boolean isFileDBSeeds(final VirtualFile file, final Module module) {
    // Works like isFileDBSchema, but checks seeds.rb against the seeds URL built from the same
    // application home.
    if (!"seeds.rb".equals(file.getName())) return false;
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    assert paths != null;
    final String schemaUrl = StandardRailsPaths.buildDBSeedsUrl(paths.getRailsApplicationHomeURL());
    return file.getUrl().equals(schemaUrl);
  }

  @Override
  protected Collection<AbstractTreeNode> getChildrenImpl() {
    final NodeId nodeId = getValue();
    assert nodeId != null;
    final VirtualFile baseDirectory = getVirtualFile();
    assert baseDirectory != null;
    final Module module = getModule();
    final List<AbstractTreeNode> nodes = new ArrayList<AbstractTreeNode>();
    // Entries from the base folder listing come first, and the schema and seeds nodes are appended
    // after them.
    final Collection<AbstractTreeNode> children = super.getChildrenImpl();
    if (children != null) {
      nodes.addAll(children);
    }

    final RailsApp app = RailsApp.fromModule(module);
    assert app != null;

    final VirtualFile schemaFile = app.getDBSchemaFile();
    // Each extra node is added only when the Rails app returns a non-null file, so a project
    // without seeds.rb shows no seeds entry.
    if (schemaFile != null) {
      nodes.add(new DBSchemaNode(module, getSettings()));
    }
    final VirtualFile seedsFile = app.getDBSeedsFile();
    if (seedsFile != null) {
      nodes.add(new DBSeedsNode(module, getSettings()));
    }
    return nodes;
  }

  @Override
  protected void processNotDirectoryFile(final List<AbstractTreeNode> result, final VirtualFile file) {
    // Files for which createFileNode returns null are left out of the listing.
    final FileNode fileNode = createFileNode(file);
    if (fileNode != null) {
      result.add(fileNode);
    }
  }

  @Override
  @Nullable
  protected FileNode createFileNode(final VirtualFile file) {
    final NodeId parentValue = getValue();
    assert parentValue != null;
    // Migration-named files get a dedicated node that carries the parent's location root mark;
    // every other file falls back to the superclass, which may return null.
    if (MigrationParser.matchesToMigrationFileNameTemplate(file)){
      return new MigrationFileNode(getModule(), file, parentValue.getLocationRootMark(), getSettings());
    }
    return super.createFileNode(file);
  }

  @Override
  protected AbstractFolderNode createFolderNode(@NotNull final Module module, @NotNull final VirtualFile directory) {
    final NodeId nodeId = getValue();
    assert nodeId != null;
    return createSubFolderNode(module, directory, getSettings());
  }

  @NotNull
  @Override
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    // A fixed sort key places this folder in its reserved position among sibling nodes.
    return RailsNodeDescriptor.SortInfo.MIGRATIONS_FOLDER;
  }

}
