/*
 * Reads a remote file fully into memory in 8 KB chunks, reporting progress and honouring
 * cancellation.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.progress.ProgressIndicator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.vfs2.FileObject;
import org.jetbrains.annotations.NotNull;

public class FileTransferUtil {
  /**
   * Has only static members and is never instantiated.
   */
  private FileTransferUtil() {
  }

  /**
   * Downloads the remote file. The indicator shows the fraction read, and cancelling it stops the
   * download.
   */
  @NotNull
  public static byte[] getContent(@NotNull FileObject file, @NotNull ProgressIndicator indicator) throws IOException {
    final long size = file.getContent().getSize();
    final ByteArrayOutputStream result = new ByteArrayOutputStream();
    try (InputStream in = file.getContent().getInputStream()) {
      final byte[] buffer = new byte[8192];
      int read;
      while ((read = in.read(buffer)) >= 0) {
        // Checked once per chunk, so cancellation stops the download after at most one more
        // buffer.
        indicator.checkCanceled();
        result.write(buffer, 0, read);
        // The size guard avoids dividing by zero; for example, 8192 bytes read of 16384 gives a
        // fraction of 0.5.
        if (size > 0) {
          indicator.setFraction((double)result.size() / size);
        }
      }
    }
    finally {
      // Closes the content even if reading failed.
      file.getContent().close();
    }
    return result.toByteArray();
  }
}
