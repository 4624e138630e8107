/*
 * Maps files and PSI changes inside a Rails module's db folder to project view node descriptors.
 * Both overridden entry points call createDescriptorFor: with toBuildNode true it returns the node
 * to show for a file, and with false it returns the nodes to refresh after a change. Directories
 * become migrations, migration subfolder, unclassified db or plain subfolder nodes, and the schema
 * file becomes a schema node. Migration files directly under the migrations root are matched
 * against the parsed table definitions, so a change inside a field declaration yields one field
 * node per model mapped to that table. Files outside the db root yield an empty list.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.providers;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.migrations.MigrationField;
import org.jetbrains.plugins.ruby.rails.migrations.MigrationParser;
import org.jetbrains.plugins.ruby.rails.model.ModelsInfo;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.DBFieldNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.DBSchemaNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.FileNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsModuleNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.AbstractFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.FolderSubFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.MigrationsFolder;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.ModelsFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.UnclassifiedDBFolderNode;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class FromDBFolderProvider implements RailsProjectViewStructureProvider {

  @NotNull
  @Override
  public List<? extends RailsNodeDescriptor> createDescriptorToUpdate(@NotNull PsiElement changedParent, @NotNull VirtualFile file, @NotNull Module rubyOnRailsModule, ViewSettings settings) {
    // Update path: the same lookup with toBuildNode false, so the result names nodes to refresh
    // rather than a node to build.
    return createDescriptorFor(false, changedParent, file, rubyOnRailsModule, settings);
  }

  @NotNull
  @Override
  public List<? extends RailsNodeDescriptor> createNodeDescriptorFor(@NotNull PsiElement element, @NotNull final VirtualFile file,
                                                                     @NotNull final Module rubyOnRailsModule, ViewSettings viewSettings) {
    // Build path: the same lookup with toBuildNode true, so each branch returns the node that
    // represents the file itself.
    return createDescriptorFor(true, element, file, rubyOnRailsModule, viewSettings);
  }

  private static List<? extends RailsNodeDescriptor> createDescriptorFor(boolean toBuildNode, @NotNull PsiElement element,
                                                                       @NotNull VirtualFile file, @NotNull Module rubyOnRailsModule,
                                                                       ViewSettings viewSettings) {
    // Without a db folder, or for a file outside it, no descriptors are produced; isAncestor is
    // called non-strictly, so the db root itself passes.
    final VirtualFile dbSubTreeRoot = RailsUtil.getDBFolderRoot(rubyOnRailsModule);
    if (dbSubTreeRoot == null) {
      return Collections.emptyList();
    }
    if (!VfsUtilCore.isAncestor(dbSubTreeRoot, file, false)) {
      return Collections.emptyList();
    }

    // May be null when the module has no migrations folder; each later use checks for null or
    // compares with an equality that tolerates it.
    final VirtualFile migrationsRoot = RailsUtil.getMigrationsRoot(rubyOnRailsModule);

    if (file.isDirectory()) {
      if (toBuildNode) {
        return Collections.singletonList(createFolderNode(file, rubyOnRailsModule, viewSettings, dbSubTreeRoot, migrationsRoot));
      } else if (!Comparing.equal(file, dbSubTreeRoot) && !Comparing.equal(file, migrationsRoot)) {
        return Collections.singletonList(createFolderNode(file, rubyOnRailsModule, viewSettings, dbSubTreeRoot, migrationsRoot));
      } else {
        // ModelsFolderNode.create can return null, in which case only the unclassified db folder
        // is refreshed.
        final ModelsFolderNode modelsSubTree = ModelsFolderNode.create(rubyOnRailsModule, viewSettings);
        if (modelsSubTree != null) {
          return Arrays.asList(modelsSubTree, new UnclassifiedDBFolderNode(rubyOnRailsModule, viewSettings));
        } else {
          return Collections.singletonList(new UnclassifiedDBFolderNode(rubyOnRailsModule, viewSettings));
        }
      }
    } else {
      final StandardRailsPaths railsAppPaths = RailsFacetUtil.getRailsAppPaths(rubyOnRailsModule);
      // Requires the module to have Rails application paths, because the next line reads the home
      // URL from them.
      assert railsAppPaths != null;
      final String dbSchemaUrl = StandardRailsPaths.buildDBSchemaUrl(railsAppPaths.getRailsApplicationHomeURL());
      // Compared as exact URL strings, so the schema file is recognised only at the URL built from
      // the application home.
      if (file.getUrl().equals(dbSchemaUrl)) {
        if (toBuildNode) {
          return Collections.<RailsNodeDescriptor>singletonList(new DBSchemaNode(rubyOnRailsModule, viewSettings));
        } else {
          // On update the models folder is refreshed, falling back to the whole module node when
          // create returns null.
          final ModelsFolderNode modelsFolderNode = ModelsFolderNode.create(rubyOnRailsModule, viewSettings);
          return Collections.singletonList(modelsFolderNode != null ? modelsFolderNode : new RailsModuleNode(rubyOnRailsModule, viewSettings));
        }
      }

      if (migrationsRoot != null && VfsUtilCore.isAncestor(migrationsRoot, file, false)) {
        // migration files directly under the migrations root may define fields
        if (Comparing.equal(migrationsRoot, file.getParent())) {
          return createFieldDescriptorsFor(toBuildNode, element, file, rubyOnRailsModule, viewSettings);
        }
        // Files in nested folders below the migrations root are not searched for fields: on build
        // they become plain file nodes under the "MODELS_SUBTREE" key, and on update nothing is
        // refreshed.
        if (toBuildNode) {
          return Collections.<RailsNodeDescriptor>singletonList(new FileNode(rubyOnRailsModule, file, "MODELS_SUBTREE", viewSettings));
        } else {
          return Collections.emptyList();
        }
      }

      // Any other file under the db root is shown as a file node keyed by the db root URL; on
      // update nothing is refreshed.
      if (toBuildNode) {
        return Collections.<RailsNodeDescriptor>singletonList(new FileNode(rubyOnRailsModule, file, dbSubTreeRoot.getUrl(), viewSettings));
      } else {
        return Collections.emptyList();
      }
    }
  }

  /**
   * For a migration file, finds the field declaration that contains the changed element and
   * returns a DBFieldNode for each model name mapped to that table, or otherwise a node for the
   * whole file.
   */
  private static List<? extends RailsNodeDescriptor> createFieldDescriptorsFor(boolean toBuildNode, PsiElement changedParent, VirtualFile file, Module rubyOnRailsModule, ViewSettings viewSettings) {
    // On update the models folder is refreshed, or nothing when create returns null.
    if (!toBuildNode) {
      final ModelsFolderNode modelsFolderNode = ModelsFolderNode.create(rubyOnRailsModule, viewSettings);
      return modelsFolderNode != null ? Collections.singletonList(modelsFolderNode) : Collections.<RailsNodeDescriptor>emptyList();
    }

    // When the changed element is itself an identifier, string literal or symbol, the field search
    // is skipped and the file node is returned.
    if (changedParent instanceof RIdentifier || changedParent instanceof RStringLiteral || changedParent instanceof RSymbol) {
      return Collections.singletonList(new FileNode(rubyOnRailsModule, file, "MODELS_SUBTREE", viewSettings));
    }

    // looking for field definitions
    final MigrationParser parser = MigrationParser.getInstance(rubyOnRailsModule);
    // Scans every table and every field that the parser knows about; checkCanceled runs once per
    // field so a long scan can be cancelled.
    for (Map.Entry<String, MigrationParser.TableDefinitionAndFields> entry : parser.getTable2FieldsMap().entrySet()) {
      final String tableName = entry.getKey();

      for (MigrationField field : entry.getValue().getFields()) {
        ProgressManager.checkCanceled();
        for (PsiElement decl : field.getDeclarations()) {

          RCall fieldAddCommand = PsiTreeUtil.getParentOfType(decl, RCall.class);
          // Skips a declaration that is the command of its enclosing create_table call, unless
          // that declaration is exactly the changed element.
          if ((fieldAddCommand == null || fieldAddCommand.getPsiCommand() != decl || !"create_table".equals(fieldAddCommand.getCommand())) ||
              changedParent == decl
            ) {

            // With an enclosing call, the change must lie within that call, inclusive; without
            // one, within the declaration itself. For example, an edit inside the argument list of
            // an add_column call matches that field.
            if (fieldAddCommand != null && PsiTreeUtil.isAncestor(fieldAddCommand, changedParent, false) ||
                fieldAddCommand == null && PsiTreeUtil.isAncestor(decl, changedParent, false)) {
              final String[] modelsNames = ModelsInfo.getInstance(rubyOnRailsModule).getModelsNames(tableName);
              // When the table has no mapped models, the search stops at the first match and
              // returns an empty list instead of the file node.
              if (modelsNames == null) {
                return Collections.emptyList();
              }

              // Sized for one node per model name, plus one spare slot.
              final List<RailsNodeDescriptor> result = new ArrayList<RailsNodeDescriptor>(modelsNames.length + 1);
              for (String modelName : modelsNames) {
                result.add(new DBFieldNode(rubyOnRailsModule, modelName, field, viewSettings));
              }
              return result;
            }
          }
        }
      }
    }
    // Reached when no declaration contains the change.
    return Collections.singletonList(new FileNode(rubyOnRailsModule, file, "MODELS_SUBTREE", viewSettings));
  }

  private static AbstractFolderNode createFolderNode(VirtualFile file, Module rubyOnRailsModule,
                                       ViewSettings viewSettings,
                                       VirtualFile dbSubTreeRoot,
                                       VirtualFile migrationsRoot) {
    // When migrationsRoot is null, equals returns false and the null check on the next branch
    // skips the migrations subfolder case.
    if (file.equals(migrationsRoot)) {
      return new MigrationsFolder(rubyOnRailsModule, viewSettings);
    } else if (migrationsRoot != null && VfsUtilCore.isAncestor(migrationsRoot, file, false)) {
      return MigrationsFolder.createSubFolderNode(rubyOnRailsModule, file, viewSettings);
    } else {
      return createSubFolderNode(file, rubyOnRailsModule, viewSettings, dbSubTreeRoot);
    }
  }

  private static FolderSubFolderNode createSubFolderNode(VirtualFile file, Module rubyOnRailsModule, ViewSettings viewSettings, VirtualFile dbSubTreeRoot) {
    // The db root itself is shown as the unclassified db folder; every other directory becomes a
    // subfolder node keyed by the db root URL.
    if (Comparing.equal(dbSubTreeRoot, file)) {
      return new UnclassifiedDBFolderNode(rubyOnRailsModule, viewSettings);
    } else {
      return new FolderSubFolderNode(rubyOnRailsModule, file, dbSubTreeRoot.getUrl(), viewSettings);
    }
  }

  @NotNull
  @Override
  public List<? extends RailsNodeDescriptor> createAffectedNodeDescriptorFor(@NotNull PsiElement element, @NotNull VirtualFile file, @NotNull Module rubyOnRailsModule, ViewSettings viewSettings) {
    // This provider reports no extra affected nodes, so callers get an empty list for any element.
    return Collections.emptyList();
  }
}
