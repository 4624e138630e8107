package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets other plug-ins bring Ruby SDKs in through their own order entries, and learn when an SDK's roots change.
 */
public interface RubySupportProvider {
  ExtensionPointName<RubySupportProvider> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.rubySupportProvider");

  /**
   * The Ruby SDK the order entry stands for, if it stands for one.
   */
  @Nullable
  Sdk findRubySdkFromOrderEntry(@NotNull OrderEntry orderEntry);

  /**
   * Called after the class roots of the named SDK were set anew.
   */
  void sdkRootsChanged(@NotNull String sdkName, @NotNull VirtualFile[] roots);
}
