/*
 * Builds the "External Libraries" node for a single module and lists the libraries and SDKs on
 * that module's classpath. getChildren walks the module's order entries and skips any library or
 * SDK already seen. It also skips libraries whose roots all lie inside the module's content. Named
 * libraries and SDKs each become one named node, while unnamed libraries have their roots added
 * straight to this node. contains answers only for library files and then asks the children.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.IdeBundle;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.ExternalLibrariesNode;
import com.intellij.ide.projectView.impl.nodes.LibraryGroupNode;
import com.intellij.ide.projectView.impl.nodes.NamedLibraryElement;
import com.intellij.ide.projectView.impl.nodes.NamedLibraryElementNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.JdkOrderEntry;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModuleFileIndex;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathUtil;
import com.intellij.util.PlatformIcons;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class ModuleExternalLibrariesNode extends ProjectViewNode<Pair<Class<ModuleExternalLibrariesNode>, Module>> {
  public ModuleExternalLibrariesNode(@NotNull Project project, @NotNull Module module, final ViewSettings viewSettings) {
    // Pairing the module with this class gives a value that is distinct from a node whose value is
    // the bare Module.
    super(project, Pair.create(ModuleExternalLibrariesNode.class, module), viewSettings);
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    final ProjectFileIndex fileIndex = ProjectRootManager.getInstance(getProject()).getFileIndex();
    // A file outside both library sources and library classes can't belong to any child, so the
    // child search is skipped.
    if (fileIndex.isInLibrarySource(file) || fileIndex.isInLibraryClasses(file)) {
      return someChildContainsFile(file, false);
    } else {
      return false;
    }
  }

  @Override
  @NotNull
  public Collection<? extends AbstractTreeNode> getChildren() {
    final List<AbstractTreeNode> children = new ArrayList<AbstractTreeNode>();

    // These sets stop a library or SDK that appears in several order entries from being listed
    // twice.
    final Set<Library> processedLibraries = new THashSet<Library>();
    final Set<Sdk> processedJdks = new THashSet<Sdk>();

    final Pair<Class<ModuleExternalLibrariesNode>, Module> value = getValue();
    final ModuleRootManager moduleRootManager = ModuleRootManager.getInstance(value.getSecond());
    final ModuleFileIndex moduleFileIndex = moduleRootManager.getFileIndex();
    for (OrderEntry orderEntry : moduleRootManager.getOrderEntries()) {
      if (orderEntry instanceof LibraryOrderEntry) {
        final LibraryOrderEntry libraryOrderEntry = (LibraryOrderEntry) orderEntry;
        final Library library = libraryOrderEntry.getLibrary();
        // Entries whose library is null are left out.
        if (library != null) {
          if (processedLibraries.contains(library)) continue;
          processedLibraries.add(library);

          // skip libraries whose roots all lie inside the module content
          if (!hasExternalEntries(moduleFileIndex, libraryOrderEntry)) continue;

          final String libraryName = library.getName();
          // A library with a null or empty name has no single label, so its roots are added to
          // this node's children in its place.
          if (libraryName == null || libraryName.length() == 0) {
            ExternalLibrariesNode.addLibraryChildren(libraryOrderEntry, children, getProject(), this);
            continue;
          }

          // A null module is passed, so the element is not tied to a module.
          children.add(new NamedLibraryElementNode(getProject(), new NamedLibraryElement(null, libraryOrderEntry), getSettings()));
        }
      }
      else if (orderEntry instanceof JdkOrderEntry) {
        JdkOrderEntry jdkOrderEntry = (JdkOrderEntry) orderEntry;
        Sdk jdk = jdkOrderEntry.getJdk();
        // SDK entries whose SDK is null are left out.
        if (jdk != null) {
          if (processedJdks.contains(jdk)) continue;
          processedJdks.add(jdk);

          children.add(new NamedLibraryElementNode(getProject(), new NamedLibraryElement(null, jdkOrderEntry), getSettings()));
        }
      }
    }

    return children;
  }

  /**
   * Returns true as soon as one root lies outside the module's content. A library with no roots
   * returns false, so it is hidden.
   */
  private static boolean hasExternalEntries(@NotNull ModuleFileIndex index, @NotNull LibraryOrderEntry orderEntry) {
    for (VirtualFile virtualFile : LibraryGroupNode.getLibraryRoots(orderEntry)) {
      // getLocalFile maps a jar root to the archive file itself, so the content check is made on a
      // real file.
      if (!index.isInContent(PathUtil.getLocalFile(virtualFile))) {
        return true;
      }
    }
    return false;
  }

  protected void update(final PresentationData presentation) {
    // The label and icon are fixed and don't depend on the module.
    presentation.setPresentableText(IdeBundle.message("node.projectview.external.libraries"));
    presentation.setIcon(PlatformIcons.LIBRARY_ICON);
  }
}
