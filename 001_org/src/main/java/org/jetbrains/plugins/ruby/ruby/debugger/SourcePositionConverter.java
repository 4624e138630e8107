package org.jetbrains.plugins.ruby.ruby.debugger;

import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyPosition;

/**
 * Turns the positions that the debugger back end reports into the IDE's source positions.
 */
public class SourcePositionConverter {
  /**
   * The position of a file on this machine; the back end counts lines from 1, the IDE from 0. Null when the
   * file is not there or has no such line.
   */
  @Nullable
  public XSourcePosition createLocalPosition(@NotNull final RubyPosition position) {
    final VirtualFile file = LocalFileSystem.getInstance().findFileByPath(FileUtil.toSystemIndependentName(position.getFile()));
    if (file == null) {
      return null;
    }
    return XDebuggerUtil.getInstance().createPosition(file, position.getLine() - 1);
  }
}
