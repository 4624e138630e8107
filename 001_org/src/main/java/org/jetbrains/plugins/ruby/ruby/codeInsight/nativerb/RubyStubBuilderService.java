package org.jetbrains.plugins.ruby.ruby.codeInsight.nativerb;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;

import java.io.File;

/**
 * Ruby stubs made for the native (compiled) parts of gems, kept in the system folder, one folder per gem version.
 */
public class RubyStubBuilderService {
  private static final String STUBS_FOLDER = "ruby_stubs";

  public static RubyStubBuilderService getInstance() {
    return ServiceManager.getService(RubyStubBuilderService.class);
  }

  /**
   * The folder of the stubs made for the gem, or null when there are none.
   */
  @Nullable
  public VirtualFile getStubs(@NotNull final GemInfo info) {
    final File folder = new File(new File(PathManager.getSystemPath(), STUBS_FOLDER), info.getName() + "-" + info.getVersion());
    return folder.isDirectory() ? LocalFileSystem.getInstance().findFileByIoFile(folder) : null;
  }
}
