/*
 * Maps a PSI element and its file in a Rails module to the project-view node descriptors of the
 * models subtree. Both public entry points feed into createDescriptorFor, which returns nothing
 * unless the file lies under the module's models root. Directories become the models folder node
 * or a subfolder node. Non-Ruby files get a plain file node only when nodes are being created.
 * Ruby files are first tried as association calls or classes and otherwise fall back to their
 * parent folder's node, with classes that ActiveRecordModel accepts shown as model class nodes.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.providers;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.associations.AssociationsUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.model.ActiveRecordModel;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.AbstractRailsPsiNodeDescriptor;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.ActiveRecordModelClassNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.ClassNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.DBAssociationNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.FileNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.ModelsFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.ModelsSubFolderNode;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

public class FromModelsFolderProvider implements RailsProjectViewStructureProvider {

  /**
   * The flag changes how an enclosing call is treated. On creation, the call becomes a node only
   * if it is an association call. On update, the call stands for its containing class, so an edit
   * anywhere inside a call refreshes that class's node. Anything left over goes to the shared
   * ProviderUtil lookup under the MODELS_SUBTREE tag.
   */
  @Nullable
  private static AbstractRailsPsiNodeDescriptor tryToCreateDescriptorForRContainer(final boolean forNodeCreation,
                                                                                   @NotNull final PsiElement element,
                                                                                   @NotNull final Module rubyOnRailsModule,
                                                                                   final ViewSettings viewSettings) {

    // The non-strict lookup counts the element itself when it is already an RCall.
    final RCall call = PsiTreeUtil.getParentOfType(element, RCall.class, false);
    if (call != null) {
      if (forNodeCreation) {
        // A call that is not an association does not return here; it falls through to the generic
        // lookup below.
        if (AssociationsUtil.isAssociationCall(PsiTreeUtil.getParentOfType(element, RCall.class, false))) {
          return new DBAssociationNode(rubyOnRailsModule, call, viewSettings);
        }
      } else {
        // A call outside any class yields no class, so control also falls through to the generic
        // lookup.
        RClass rubyClass = RubyPsiUtil.getInstance().getContainingRClass(call);
        if (rubyClass != null) {
          // A class that ActiveRecordModel recognises gets the model node; every other class gets
          // a generic class node in the models subtree.
          final ActiveRecordModel model = ActiveRecordModel.fromClass(rubyClass);
          if (model != null) {
            return new ActiveRecordModelClassNode(rubyOnRailsModule, model, viewSettings);
          } else {
            return new ClassNode(rubyOnRailsModule, rubyClass, "MODELS_SUBTREE", viewSettings);
          }
        }
      }
    }
    // For a Ruby class, the generic descriptor is swapped for an ActiveRecord model node below, so
    // model classes look the same however they were reached.
    AbstractRailsPsiNodeDescriptor descriptor = ProviderUtil.tryToCreateDescriptorForRContainer(forNodeCreation, element,
            rubyOnRailsModule, "MODELS_SUBTREE", viewSettings);
    if (descriptor != null) {
      // The cast relies on the descriptor's value being a NodeId that wraps the PSI element.
      PsiElement psiElement = ((NodeId) descriptor.getValue()).getPsiElement();
      if (psiElement instanceof RClass) {
        final RClass rClass = (RClass) psiElement;
        ActiveRecordModel model = ActiveRecordModel.fromClass(rClass);
        if (model != null) {
          return new ActiveRecordModelClassNode(rubyOnRailsModule, model, viewSettings);
        }
      }
    }

    return descriptor;
  }

  @Override
  @NotNull
  public List<? extends RailsNodeDescriptor> createNodeDescriptorFor(@NotNull PsiElement element,
                                                                     @NotNull VirtualFile file,
                                                                     @NotNull Module rubyOnRailsModule,
                                                                     ViewSettings settings) {
    return createDescriptorFor(true, element, file, rubyOnRailsModule, settings);
  }

  @Override
  @NotNull
  public List<? extends RailsNodeDescriptor> createDescriptorToUpdate(@NotNull PsiElement changedParent,
                                                                      @NotNull VirtualFile file,
                                                                      @NotNull Module rubyOnRailsModule,
                                                                      ViewSettings settings) {
    return createDescriptorFor(false, changedParent, file, rubyOnRailsModule, settings);
  }

  private List<? extends RailsNodeDescriptor> createDescriptorFor(final boolean forNodeCreation,
                                                                  @NotNull final PsiElement element,
                                                                  @NotNull final VirtualFile file,
                                                                  @NotNull final Module rubyOnRailsModule,
                                                                  ViewSettings settings) {

    final VirtualFile modelsRoot = RailsUtil.getModelsRoot(rubyOnRailsModule);
    // The ancestor test is not strict, so the models root itself passes and reaches the directory
    // branch below.
    if (modelsRoot != null && VfsUtil.isAncestor(modelsRoot, file, false)) {

      final StandardRailsPaths railsPaths = RailsFacetUtil.getRailsAppPaths(rubyOnRailsModule);
      assert railsPaths != null;

      // A directory needs no PSI inspection; its node depends only on where it sits relative to
      // the models root.
      if (file.isDirectory()) {
        return createFolderDescriptors(file, rubyOnRailsModule, settings, modelsRoot);
      }

      final VirtualFile parent = file.getParent();
      // A file without a parent folder has no fallback folder node, so nothing is returned.
      if (parent == null) {
        return Collections.emptyList();
      }
      // A non-Ruby file has no Ruby structure to refresh, so an update returns nothing while
      // creation yields a simple file node.
      if (!RubyVirtualFileScanner.isRubyFile(file.getName())) {
        return (forNodeCreation
                ? Collections.<RailsNodeDescriptor>singletonList(new FileNode(rubyOnRailsModule, file, "MODELS_SUBTREE", settings))
                : Collections.<RailsNodeDescriptor>emptyList());
      }

      final AbstractRailsPsiNodeDescriptor descr = tryToCreateDescriptorForRContainer(forNodeCreation, element, rubyOnRailsModule,
              settings);
      if (descr != null) {
        return Collections.singletonList(descr);
      }
      // When no class or call node applies, the descriptor of the folder holding the file is
      // returned instead.
      return createFolderDescriptors(parent, rubyOnRailsModule, settings, modelsRoot);
    } else {
      return Collections.emptyList();
    }
  }

  private List<? extends RailsNodeDescriptor> createFolderDescriptors(VirtualFile file,
                                                                      Module rubyOnRailsModule,
                                                                      ViewSettings settings,
                                                                      VirtualFile modelsRoot) {

    // The models root gets the top-level models folder node, and any deeper directory gets a
    // subfolder node. Comparing.equal also accepts null arguments.
    if (Comparing.equal(file, modelsRoot)) {
      final ModelsFolderNode node = ModelsFolderNode.create(rubyOnRailsModule, settings);
      assert node != null;
      return Collections.singletonList(node);
    } else {
      return Collections.<RailsNodeDescriptor>singletonList(new ModelsSubFolderNode(rubyOnRailsModule, file, settings));
    }

  }

  /**
   * This provider never reports any additional affected nodes, whatever element or file it
   * receives.
   */
  @Override
  @NotNull
  public List<? extends RailsNodeDescriptor> createAffectedNodeDescriptorFor(@NotNull PsiElement element,
                                                                             @NotNull VirtualFile file,
                                                                             @NotNull Module rubyOnRailsModule,
                                                                             ViewSettings settings) {
    return Collections.emptyList();
  }
}
