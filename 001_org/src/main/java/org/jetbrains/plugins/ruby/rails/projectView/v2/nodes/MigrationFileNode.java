/*
 * Shows a migration file as a file node that sorts by the version parsed from the file. The
 * version is read once, when the node is built, and is wrapped in a comparable that orders
 * migrations with the newest version first. The type sort key and the plain sort key are the same
 * object.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.text.VersionComparatorUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.migrations.MigrationParser;

public class MigrationFileNode extends FileNode {
  private final MigrationsComparable typeSortKey;

  public MigrationFileNode(@NotNull Module module,
                           @NotNull VirtualFile virtualFile,
                           @Nullable String parentName,
                           ViewSettings viewSettings) {
    super(module, virtualFile, parentName, viewSettings);
    // Parsed a single time here, so the sort position is fixed for the node's lifetime.
    final String migrationVersion = MigrationParser.getMigrationVersion(virtualFile);
    typeSortKey = new MigrationsComparable(migrationVersion);
  }

  @Override
  @NotNull
  public SortInfo getSortInformation() {
    return SortInfo.MIGRATION_FILE;
  }

  @Override
  public Comparable getTypeSortKey() {
    return typeSortKey;
  }

  @Override
  public Comparable getSortKey() {
    return getTypeSortKey();
  }

  /**
   * Its ordering is reversed so that higher versions sort first.
   */
  private static class MigrationsComparable implements Comparable {
    private final String version;

    public MigrationsComparable(String version) {
      this.version = version;
    }

    @Override
    public int compareTo(Object o) {
      if (!(o instanceof MigrationsComparable)) {
        // Any key of another kind ranks below this one, so migrations sort after such keys.
        return 1;
      }

      final MigrationsComparable other = (MigrationsComparable) o;
      // The arguments are swapped, giving descending order: with this "2" and other "10", the
      // result is positive, so "10" comes first.
      return VersionComparatorUtil.compare(other.version, version);
    }
  }
}
