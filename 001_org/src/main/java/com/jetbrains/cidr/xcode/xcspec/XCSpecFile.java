package com.jetbrains.cidr.xcode.xcspec;

import com.intellij.openapi.util.io.FileUtil;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * File that contains XCSpec data.
 */
public class XCSpecFile {
  public static final String DEFAULT_DOMAIN = "default";
  @NotNull
  private final File file;
  @Nullable
  private final String domain;

  /**
   * @param file File that contains system specs data.
   * @param domain Spec domain file data related to.
   */
  public XCSpecFile(@NotNull final File file,
                    @Nullable final String domain) {
    this.file = file;
    this.domain = domain;
  }

  /**
   * @return System file with XCSpecData.
   */
  @NotNull
  public File getFile() {
    return file;
  }

  /**
   * @return Name of the domain the spec file data related to.
   */
  @Nullable
  public String getDomain() {
    return domain;
  }

  /**
   * Files are compared with FileUtil.filesEqual and hashed with FileUtil.fileHashCode. Keep equals
   * and hashCode using the same pair, or hash-based lookups break.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    XCSpecFile that = (XCSpecFile)o;

    if (!FileUtil.filesEqual(file, that.file)) return false;
    return domain != null ? domain.equals(that.domain) : that.domain == null;
  }

  @Override
  public int hashCode() {
    int result = FileUtil.fileHashCode(file);
    result = 31 * result + (domain != null ? domain.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // The domain is appended only when present, e.g. "/x/a.xcspec [ProductSpec]".
    return file + (domain != null ? " [" + domain + "]" : "");
  }
}
