/*
 * Base for Rails items backed by a Ruby class, taking the file and PSI file from that class's
 * containing file. The static check verifies that a class sits in the file its nesting predicts
 * under a content root: each enclosing module and class name becomes an underscored directory or
 * file segment, ending in the Ruby extension.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public abstract class RailsClassItem extends RailsFileBasedItem {
  /**
   * The class this item stands for; getFile and getPsiFile are derived from it.
   */
  @NotNull protected final RClass myClass;

  protected RailsClassItem(@NotNull final Module module, @NotNull final RClass aClass) {
    super(module);
    myClass = aClass;
  }

  @Override
  public VirtualFile getFile() {
    return myClass.getContainingFile().getVirtualFile();
  }

  @Override
  public PsiFile getPsiFile() {
    return myClass.getContainingFile();  
  }

  @NotNull
  public RClass getRClass() {
    return myClass;
  }

  protected static boolean checkPathMatchesQualifiedName(@NotNull RClass rClass, @Nullable VirtualFile contentRoot) {
    VirtualFile classFile = rClass.getContainingFile().getVirtualFile();
    // Non-strict ancestry, so a class file directly in the root counts; a class with no virtual
    // file, a null root or a file outside the root returns false.
    if (classFile == null || contentRoot == null || !VfsUtilCore.isAncestor(contentRoot, classFile, false)) return false;

    StringBuilder theModelConstructedQualifiedURL = new StringBuilder(contentRoot.getUrl());
    String theModelRealQualifiedURL = classFile.getPath();

    List<String> path = new LinkedList<String>();
    // Walks outward through enclosing modules, inserting each one's full path at the front so the
    // outermost names come first.
    RModule moduleParent = RubyPsiUtil.getInstance().getContainingRModule(rClass);
    while (moduleParent != null) {
      path.addAll(0, moduleParent.getFullPath());
      moduleParent = RubyPsiUtil.getInstance().getContainingRModule(moduleParent);
    }
    // For class User nested in module Admin, nested in module Shop, the path is Shop, Admin, User,
    // and the built URL ends in shop/admin/user.rb under the root.
    path.addAll(rClass.getFullPath());
    for (String name : path) {
      theModelConstructedQualifiedURL.append('/');
      theModelConstructedQualifiedURL.append(NamingConventions.toUnderscoreCase(name));
    }
    theModelConstructedQualifiedURL.append('.').append(RubyFileType.RUBY.getDefaultExtension());
    // The built URL is turned back into a path so it can be compared with the class file's real
    // path through FileUtil.pathsEqual.
    return FileUtil.pathsEqual(VfsUtilCore.urlToPath(theModelConstructedQualifiedURL.toString()), theModelRealQualifiedURL);
  }
}
