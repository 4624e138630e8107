/*
 * Static helpers that check Ruby SDKs, build interpreter command lines and report launch errors.
 * validateSDK throws ExecutionException, which callers pass to showExecutionErrorDialog; that
 * method shows a dialog only on the dispatch thread and logs elsewhere. Error output made up only
 * of the two-line JRuby OpenSSL notice is not reported. Command arrays are built either with
 * optional sync IO keys or as an interpreter, args, "-e" and inline script list with blank entries
 * removed.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionHelper;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkTypeId;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkType;

public final class RunnerUtil {
  private static final Logger LOG = Logger.getInstance(RubyUtil.class);

  private RunnerUtil() {}

  public static void reportErrorsIfNeeded(@NotNull Project project, @NotNull String title,
                                          @NotNull String executablePath, @Nullable String errorOutput) {
    // Nothing is shown for empty stderr or for the JRuby OpenSSL notice on its own; the executable
    // file, when found, is passed along with the error.
    if (StringUtil.isEmpty(errorOutput) || isJRubyOpenSSLWarning(errorOutput))
      return;
    VirtualFile executable = LocalFileSystem.getInstance().findFileByPath(executablePath);
    ExecutionHelper.showErrors(project, Collections.<Exception>singletonList(new Exception(errorOutput)), title, executable);
  }

  public static boolean isJRubyOpenSSLWarning(@Nullable String errorOutput) {
    if (errorOutput == null) return false;
    // split drops trailing empty strings, so a notice ending in a newline still counts as exactly
    // two lines. Any extra non-empty line makes this false.
    final String[] lines = errorOutput.split("\\n");
    return lines.length == 2 && isJRubyOpenSSLFirstLine(lines[0]) && isJRubyOpenSSLSecondLine(lines[1]);
  }

  public static boolean isJRubyOpenSSLSecondLine(@NotNull final String line) {
    return line.contains("JRuby_Builtin_OpenSSL") || line.contains("gem install jruby-openssl");
  }

  public static boolean isJRubyOpenSSLFirstLine(@NotNull final String line) {
    return line.contains("JRuby limited openssl");
  }

  @NotNull
  public static String[] getExecutableWithSyncIO(@NotNull Sdk sdk, boolean useSyncIO) {
    // sync IO arguments are added only when requested and the sdk is not JRuby
    if (useSyncIO && !(sdk.getSdkType() instanceof JRubySdkType)) {
      // One slot for the interpreter path plus each sync IO argument, copied in after it.
      final String[] rubyArgs = new String[RubyUtil.SYNC_IO_ARGUMENTS.length + 1];
      rubyArgs[0] = RubySdkUtil.getRubySdkAdditionalData(sdk).getInterpreterPath(sdk);
      System.arraycopy(RubyUtil.SYNC_IO_ARGUMENTS, 0, rubyArgs, 1, RubyUtil.SYNC_IO_ARGUMENTS.length);
      return rubyArgs;
    }
    String[] ruby = new String[] {RubySdkUtil.getRubySdkAdditionalData(sdk).getInterpreterPath(sdk)};
    return ruby;
  }

  public static void showExecutionErrorDialog(ExecutionException e) {
    // A modal dialog is shown only on the dispatch thread; on other threads the error goes to the
    // log.
    if (ApplicationManager.getApplication().isDispatchThread()) {
      Messages.showErrorDialog(e.getMessage(), RBundle.message("execution.error.title"));
    }
    else {
      LOG.error(e);
    }
  }

  public static void validateSDK(@Nullable final Sdk sdk) throws ExecutionException {
    // The null check must come first because the later messages read the SDK's name and home path.
    if (sdk == null) {
      throw new ExecutionException(RBundle.message("sdk.no.specified"));
    }

    if (!RubySdkUtil.isRubySDK(sdk)) {
      throw new ExecutionException(RBundle.message("sdk.error.isnt.valid", sdk.getName()));
    }

    if (!RubySdkUtil.isRubyInterpreterExist(sdk)) {
      throw new ExecutionException(RBundle.message("sdk.error.homepath.doesnt.exists", sdk.getHomePath(), sdk.getName()));
    }
  }

  public static void showErrorMessage(Project project, String title, Exception e) {
    // For "java.io.IOException: Cannot run program" the dialog shows " Cannot run program",
    // keeping the leading space; a message that is only the prefix becomes empty and falls back to
    // e.toString().
    String message = filterIoExceptionMessage(e.getMessage());
    if (message == null || message.length() == 0) {
      message = e.toString();
    }
    LOG.warn(title, e);
    Messages.showErrorDialog(project, message, title);
  }

  @Nullable
  public static String filterIoExceptionMessage(@Nullable String message) {
    if (message == null) return null;
    final String prefix = "java.io.IOException:";
    if (message.startsWith(prefix)) return message.substring(prefix.length());
    return message;
  }  

  public static String[] collectCommands(@NotNull String rubyExe, @NotNull String[] rubyArgs, @NotNull String script) {
    final List<String> cmdL = Lists.newLinkedList();
    cmdL.add(rubyExe);
    cmdL.addAll(Arrays.asList(rubyArgs));
    cmdL.add("-e");
    cmdL.add(script);
    // Null or whitespace-only entries are removed, so rubyArgs {"", "-W0"} gives exe, "-W0", "-e",
    // script. A blank script is removed too, leaving "-e" as the last entry.
    return ArrayUtil.toStringArray(Collections2.filter(cmdL, NON_BLANK));
  }
  
  @NotNull
  public static Runner getRunner(final @NotNull Sdk sdk, @Nullable final Module module) {
    final SdkTypeId sdkType = sdk.getSdkType();
    // With assertions disabled, a non-Ruby SDK type fails at the cast on the next line with
    // ClassCastException.
    assert sdkType instanceof RubySdkType : "Unexpected sdk type - " + sdkType;
    final RubySdkAdditionalData sdkAdditionalData = ((RubySdkType)sdkType).getSdkAdditionalData(sdk);
    return sdkAdditionalData.getRunner(module);
  }
  
  private static final Predicate<String> NON_BLANK = new Predicate<String>() {
      @Override
      public boolean apply(String input) {
        // Trims before measuring, so entries of only spaces count as blank.
        return input != null && input.trim().length() != 0;
      }
    };
}
