/*
 * Supplies Rails load-path roots and implicitly required files for a Ruby file in a module.
 * getLoadPath joins the default and outer load paths from RailsRequireUtil. getImplicitRequires
 * builds one ordered set in a fixed order: the application helper for helper files, then every
 * Ruby file under the models root when the file sits below the libs root, then the application
 * file, then the direct children of every load-path root and every implicit load-path directory.
 * Gem auto-require is never suppressed.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.nameConventions.HelpersConventions;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.ImplicitRequireProvider;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

public class RailsImplicitRequireProvider implements ImplicitRequireProvider {
  @Override
  @NotNull
  public Collection<VirtualFile> getLoadPath(@Nullable Module module, PsiFile file) {
    // Without a module there is no Rails lookup, so the result is an empty immutable list.
    if (module == null) return Collections.emptyList();
    // Duplicates are not removed here; getImplicitRequires removes them through its set.
    ArrayList<VirtualFile> res = new ArrayList<VirtualFile>();
    res.addAll(RailsRequireUtil.getRailsDefaultLoadPath(module));
    res.addAll(RailsRequireUtil.getRailsOuterLoadPath(module));

    return res;
  }

  @Override
  @NotNull
  public Collection<VirtualFile> getImplicitRequires(@NotNull Module module, PsiFile file) {
    final RailsApp app = RailsApp.fromModule(module);
    if (app == null) return Collections.emptyList();

    // First insertion wins and later duplicates are dropped, so a file reached both as the
    // application file and as a child of a load-path root keeps its earlier position.
    final LinkedHashSet<VirtualFile> linkedHashSet = new LinkedHashSet<VirtualFile>();

    if (HelpersConventions.isHelperFile(file, module)) {
      final RailsHelper applicationHelper = app.getApplicationHelper();
      if (applicationHelper != null) linkedHashSet.add(applicationHelper.getFile());
    }
    final VirtualFile virtualFile = file.getVirtualFile();
    final VirtualFile libsRoot = app.getLibsRoot();
    // The strict check leaves out the libs root itself; only files below it pull in the models.
    if (libsRoot != null && virtualFile != null && VfsUtilCore.isAncestor(libsRoot, virtualFile, true)) {
      RubyVirtualFileScanner.addRubyFiles(app.getModelsRoot(), linkedHashSet);
    }

    VirtualFile appFile = app.getApplicationFile();
    if (appFile != null) linkedHashSet.add(appFile);

    // Only direct children, files and directories alike, are added; nothing is walked recursively
    // here.
    for (VirtualFile root : getLoadPath(module, file)) {
      Collections.addAll(linkedHashSet, root.getChildren());
    }
    for (VirtualFile root : RailsRequireUtil.getRailsImplicitLoadPath(module)) {
      Collections.addAll(linkedHashSet, root.getChildren());
    }

    return linkedHashSet;
  }

  @Override
  public boolean gemAutoRequireSuppressedFor(@NotNull Project project, @NotNull VirtualFile location) {
    return false;
  }
}
