/*
 * Lists a Ruby SDK's gem executables by scanning its gems bin folder and turning each child with
 * no extension into a GemCommand. A non-Ruby SDK gets null, while a Ruby SDK whose bin folder
 * can't be found gets an empty set, so callers must tell these cases apart.
 */
package org.jetbrains.plugins.ruby.command.run.cache;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.HashSet;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

public class GemCommandsCacheImpl extends GemCommandsCache {
  @Override
  public Set<GemCommand> getGemCommands(@NotNull final Sdk sdk) {
    final Set<GemCommand> commands = new HashSet<GemCommand>();
    if (sdk.getSdkType() instanceof RubySdkType) {
      final String gemsBinFolderPath = RubySdkUtil.getGemsBinFolderPath(sdk);
      final VirtualFile gemsBinFolder =
        LocalFileSystem.getInstance().findFileByPath(gemsBinFolderPath);
      // findFileByPath returns null when the folder doesn't exist, and then the empty set is
      // returned.
      if (null != gemsBinFolder) {
        final VirtualFile[] children = gemsBinFolder.getChildren();

        // add all command names which don't have extensions
        for (final VirtualFile child : children) {
          final String extension = child.getExtension();
          // For example, "rake" is kept, while "rake.bat" has extension "bat" and is skipped.
          // Files named the same end up as one set entry.
          if (null == extension || extension.isEmpty()) {
            final String name = child.getName();
            commands.add(new GemCommand(name));
          }
        }
      }
      return commands;
    }
    // Only non-Ruby SDKs reach this point.
    return null;
  }
}
