/*
 * Search scope that narrows the project-and-libraries scope inside the gems root of a Ruby SDK.
 * The constructor scans the project SDK's roots for a gems root and collects the lib directories
 * of its gems. contains then accepts a file under that root only if it lies under one of those lib
 * directories, and defers to the inherited scope for every other file.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.ProjectAndLibrariesScope;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

/**
 * Region inside Project inside Module having SDK and based on it GEMs
 */
public class RubyProjectAndLibrariesScope extends ProjectAndLibrariesScope {

  private VirtualFile gemsRoot;

  private List<VirtualFile> gemLibDirs;

  public RubyProjectAndLibrariesScope(Project project) {
    super(project);
    Sdk jdk = ProjectRootManager.getInstance(project).getProjectSdk();
    if (jdk != null && jdk.getSdkType() instanceof RubySdkType) {
      final VirtualFile[] files = RubySdkUtil.getSdkRoots(jdk);
      for (VirtualFile file : files) {
        // If several roots match, the last one wins and replaces both gemsRoot and gemLibDirs.
        if (GemUtil.isGemsRootUrl(file.getUrl())) {
          gemsRoot = file;
          gemLibDirs = GemUtil.getAllGemsLibUrls(gemsRoot);
        }
      }
    }
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    // Strict is false, so the gems root itself also counts as inside it and is then checked only
    // against the lib directories.
    if (gemsRoot != null && VfsUtil.isAncestor(gemsRoot, file, false)) {
      for (VirtualFile libFile : gemLibDirs) {
        if (VfsUtil.isAncestor(libFile, file, false)) {
          return true;
        }
      }
      // A file under the gems root but outside every lib directory, such as a gem's tests, is
      // rejected without consulting the inherited scope.
      return false;
    } else {
      return super.contains(file);
    }
  }
}
