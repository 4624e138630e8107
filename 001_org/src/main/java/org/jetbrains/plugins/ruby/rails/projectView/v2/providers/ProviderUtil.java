package org.jetbrains.plugins.ruby.rails.projectView.v2.providers;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.AbstractRailsPsiNodeDescriptor;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.ClassNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.MethodNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.ApplicationFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.ControllersFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.ControllersSubFolderNode;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;

/**
 * What the structure providers share: the class and method nodes of Ruby code, and the node of a
 * controllers folder.
 */
public class ProviderUtil {
  private ProviderUtil() {
  }

  /**
   * To make a node, the element's method (if it stands in a class) or class gives a method or a
   * class node; to update, the class holding the element does, since its children changed.
   *
   * @return null for an element outside any class
   */
  @Nullable
  public static AbstractRailsPsiNodeDescriptor tryToCreateDescriptorForRContainer(final boolean addPsiElementToDescriptor,
                                                                                  @NotNull final PsiElement element,
                                                                                  @NotNull final Module rubyOnRailsModule,
                                                                                  @Nullable final String subtreeId,
                                                                                  final ViewSettings viewSettings) {
    final RClass rClass = PsiTreeUtil.getParentOfType(element, RClass.class, false);
    if (rClass == null) {
      return null;
    }
    if (addPsiElementToDescriptor) {
      final RMethod method = PsiTreeUtil.getParentOfType(element, RMethod.class, false);
      if (method != null && PsiTreeUtil.isAncestor(rClass, method, true)) {
        return new MethodNode(rubyOnRailsModule, method, subtreeId, viewSettings);
      }
    }
    return new ClassNode(rubyOnRailsModule, rClass, subtreeId, viewSettings);
  }

  /**
   * @return the method, module or file that holds the changed element (the element itself if it is
   *         one), null if none does
   */
  @Nullable
  public static PsiElement getChangedElementForDesc(final boolean nodeFile, @NotNull final PsiElement element) {
    return PsiTreeUtil.getNonStrictParentOfType(element, RMethod.class, RModule.class, RFile.class);
  }

  /**
   * @param relativePath path of a folder below the controllers root, "" for the root itself
   * @return the nodes of the controllers folder at that path (the root gives the controllers and
   *         the application nodes), null if there is no such folder
   */
  @Nullable
  public static List<? extends RailsNodeDescriptor> getControllerFolderNodeBy(@NotNull final String relativePath,
                                                                             @Nullable final VirtualFile controllersRoot,
                                                                             @NotNull final Module rubyOnRailsModule,
                                                                             final ViewSettings viewSettings) {
    if (controllersRoot == null) {
      return null;
    }
    final VirtualFile folder = relativePath.length() == 0 ? controllersRoot : controllersRoot.findFileByRelativePath(relativePath);
    if (folder == null || !folder.isDirectory()) {
      return null;
    }
    if (Comparing.equal(folder, controllersRoot)) {
      final List<RailsNodeDescriptor> result = new ArrayList<RailsNodeDescriptor>(2);
      final ControllersFolderNode controllersNode = ControllersFolderNode.create(rubyOnRailsModule, viewSettings);
      if (controllersNode != null) {
        result.add(controllersNode);
      }
      result.add(new ApplicationFolderNode(rubyOnRailsModule, viewSettings));
      return result;
    }
    return Collections.<RailsNodeDescriptor>singletonList(new ControllersSubFolderNode(rubyOnRailsModule, folder, viewSettings));
  }
}
