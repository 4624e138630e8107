package org.jetbrains.plugins.ruby.ruby.lang.psi.holders;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * The outermost container of a Ruby file, or of the Ruby code in a template.
 */
public interface RTopLevelContainer extends RContainer, RDocumentationSymbolsHolder {
  /**
   * @return the require, require_relative and load calls in it, in text order
   */
  @NotNull
  List<RCall> getRequires();

  /**
   * @return whether the elements of its hashes are checked to be key => value pairs
   */
  boolean checkHashes();

  /**
   * @return whether its name is written from the top level (::Name); a top-level container has no
   *         name written
   */
  boolean isGlobal();

  /**
   * @return the folders its require calls are looked up in
   */
  @NotNull
  Collection<VirtualFile> getLoadPath();
}
