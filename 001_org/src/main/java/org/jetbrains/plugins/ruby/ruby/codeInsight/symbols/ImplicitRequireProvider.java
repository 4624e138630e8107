package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds what a framework loads without a require in the file: folders searched for required files,
 * and files that count as required.
 */
public interface ImplicitRequireProvider {
  ExtensionPointName<ImplicitRequireProvider> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.implicitRequireProvider");

  /**
   * Folders searched for the files the file requires.
   */
  @NotNull
  Collection<VirtualFile> getLoadPath(@Nullable Module module, PsiFile file);

  /**
   * Files the file sees as if it required them.
   */
  @NotNull
  Collection<VirtualFile> getImplicitRequires(@NotNull Module module, PsiFile file);

  /**
   * Whether the gems of the bundle are not to count as required at the location (the framework
   * requires them itself, or not at all).
   */
  boolean gemAutoRequireSuppressedFor(@NotNull Project project, @NotNull VirtualFile location);
}
