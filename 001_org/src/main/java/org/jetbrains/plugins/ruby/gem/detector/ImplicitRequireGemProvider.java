package org.jetbrains.plugins.ruby.gem.detector;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

/**
 * Names gems a file requires without saying so (e.g. those a framework loads for it), beside those
 * the gem detector reads from it.
 */
public interface ImplicitRequireGemProvider {
  ExtensionPointName<ImplicitRequireGemProvider> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.implicitRequireGemProvider");

  /**
   * The gems the file requires, by name.
   */
  @NotNull
  Map<String, GemDependency> getImplicitDependency(@NotNull RFile file);
}
