package org.jetbrains.plugins.ruby.ruby.compiler;

import org.jetbrains.annotations.NotNull;

/**
 * How jrubyc compiles a script before it runs: into which folder (empty: beside the script), with which extra
 * options, with how much heap (megabytes) and whether the folder is emptied first.
 */
public class JRubyCompilerSettings {
  @NotNull private final String myTargetPath;
  @NotNull private final String myAdditionalOptions;
  @NotNull private final String myHeapSize;
  private final boolean myClearTargetDirectory;

  public JRubyCompilerSettings(@NotNull final String targetPath, @NotNull final String additionalOptions,
                               @NotNull final String heapSize, final boolean clearTargetDirectory) {
    myTargetPath = targetPath;
    myAdditionalOptions = additionalOptions;
    myHeapSize = heapSize;
    myClearTargetDirectory = clearTargetDirectory;
  }

  @NotNull
  public String getTargetPath() {
    return myTargetPath;
  }

  @NotNull
  public String getAdditionalOptions() {
    return myAdditionalOptions;
  }

  @NotNull
  public String getHeapSize() {
    return myHeapSize;
  }

  public boolean clearTargetDirectory() {
    return myClearTargetDirectory;
  }
}
