package org.jetbrains.plugins.ruby.rails.projectView.v2.providers;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Knows where the elements of one part of a Rails application (controllers, models, views...)
 * stand in the Rails project view. Each method answers a list of RailsNodeDescriptor, empty when
 * the element is not of its part; implementations may narrow the element type of the list.
 */
public interface RailsProjectViewStructureProvider {
  ExtensionPointName<RailsProjectViewStructureProvider> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.rails.projectViewStructureProvider");

  /**
   * The nodes that show the element.
   */
  @NotNull
  List createNodeDescriptorFor(@NotNull PsiElement element, @NotNull VirtualFile file, @NotNull Module rubyOnRailsModule,
                               @Nullable ViewSettings viewSettings);

  /**
   * The nodes to rebuild when something under the element changed.
   */
  @NotNull
  List createDescriptorToUpdate(@NotNull PsiElement changedParent, @NotNull VirtualFile file, @NotNull Module rubyOnRailsModule,
                                @Nullable ViewSettings viewSettings);

  /**
   * The nodes of other elements that show something of this element (a controller's views...).
   */
  @NotNull
  List createAffectedNodeDescriptorFor(@NotNull PsiElement element, @NotNull VirtualFile file, @NotNull Module rubyOnRailsModule,
                                       @Nullable ViewSettings viewSettings);
}
