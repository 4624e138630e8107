package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs;

import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.io.StringRef;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A stub that keeps the help text (the documentation comment) of its element.
 */
public interface RHelpStub {
  @Nullable
  String getHelp();

  class Helper {
    private Helper() {
    }

    /**
     * Writes the help text, which may be null.
     */
    public static void writeHelp(@NotNull RHelpStub stub, @NotNull StubOutputStream dataStream) throws IOException {
      dataStream.writeName(stub.getHelp());
    }

    @Nullable
    public static String readHelp(@NotNull StubInputStream dataStream) throws IOException {
      return StringRef.toString(dataStream.readName());
    }
  }
}
