package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.roots.libraries.LibraryTablesRegistrar;

import org.jetbrains.annotations.NotNull;

/**
 * Changes of the libraries gems are attached as.
 */
public class GemModificationUtil {
  private GemModificationUtil() {
  }

  /**
   * A modifiable model of the application's library table, which holds the gem libraries.
   */
  @NotNull
  public static LibraryTable.ModifiableModel getLibraryTableModifiableModel() {
    return LibraryTablesRegistrar.getInstance().getLibraryTable().getModifiableModel();
  }

  /**
   * Drops a model that is not to be committed; the table stays as it was.
   */
  public static void disposeLibraryTableModifiableModel(@NotNull final LibraryTable.ModifiableModel model) {
  }

  /**
   * A modifiable model of the module's roots, to be committed with commitModuleModifiableModel.
   */
  @NotNull
  public static ModifiableRootModel getModuleModifiableModel(@NotNull final Module module) {
    return ModuleRootManager.getInstance(module).getModifiableModel();
  }

  public static void commitModuleModifiableModel(@NotNull final ModifiableRootModel model) {
    model.commit();
  }
}
