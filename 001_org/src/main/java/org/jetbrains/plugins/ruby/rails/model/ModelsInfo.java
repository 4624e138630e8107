package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.InflectorService;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

/**
 * Which ActiveRecord models of a module's Rails application keep their rows in which table.
 */
public class ModelsInfo {
  @NotNull private final Module myModule;

  private ModelsInfo(@NotNull final Module module) {
    myModule = module;
  }

  @NotNull
  public static ModelsInfo getInstance(@NotNull final Module module) {
    return new ModelsInfo(module);
  }

  /**
   * The class names of the models whose table, by the Rails naming rule, is the given one: "User"
   * for "users"; null when the module has no Rails application or no model uses the table.
   */
  @Nullable
  public String[] getModelsNames(@NotNull final String tableName) {
    final RailsApp app = RailsApp.fromModule(myModule);
    final VirtualFile modelsRoot = app != null ? app.getModelsRoot() : null;
    if (modelsRoot == null) return null;
    final List<String> names = new ArrayList<String>();
    collectModelsNames(modelsRoot, tableName, InflectorService.getInstance(myModule), names);
    return names.isEmpty() ? null : names.toArray(new String[names.size()]);
  }

  private void collectModelsNames(@NotNull final VirtualFile folder, @NotNull final String tableName,
                                  @NotNull final InflectorService inflector, @NotNull final List<String> names) {
    for (VirtualFile file : folder.getChildren()) {
      if (file.isDirectory()) {
        collectModelsNames(file, tableName, inflector, names);
        continue;
      }
      final RailsModel model = RubyVirtualFileScanner.isRubyFile(file) ? RailsModel.fromFile(myModule, file) : null;
      if (model != null && ActiveRecordModel.isActiveRecordClass(model.getRClass()) && tableName.equals(inflector.tableize(model.getName()))) {
        names.add(model.getName());
      }
    }
  }
}
