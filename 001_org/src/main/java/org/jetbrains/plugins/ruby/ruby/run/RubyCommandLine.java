/*
 * Extends the command line so that it runs either directly or through ExecUtil.sudo. Sudo is used
 * when askForSudo is set, or when the value after a "--path" argument cannot be created under the
 * working directory. On the sudo path, if /bin/sh is executable and a user home directory is
 * known, the escaped command goes into a temporary shell script that sets HOME to that directory
 * first. Sudo then runs "sh" on that script. The Runner is only stored and returned by getRunner.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.util.ExecUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RubyCommandLine extends GeneralCommandLine {
  private static final Logger LOG = Logger.getInstance(RubyCommandLine.class);
  private static final String HOME_ENV_NAME = "HOME";
  @NotNull
  private final Runner runner;
  private final boolean askForSudo;

  /**
   * Static and lazy, so the check on /bin/sh happens on first use and the result is shared by
   * every instance.
   */
  private static final NotNullLazyValue<Boolean> shExecutable = new NotNullLazyValue<Boolean> () {
    @Override
    @NotNull
    protected Boolean compute() {
      return new File("/bin/sh").canExecute();
    }
  };

  /**
   * The loop stops one before the end, so a trailing "--path" with no value is ignored; if
   * "--path" appears more than once, the last pair wins. It returns true when there is no path or
   * no working directory, so only a present path that cannot be created forces sudo. For example,
   * working dir /proj with [install, --path, vendor] checks /proj/vendor.
   */
  private static boolean hasAccessToPath(@Nullable final File workingDir, @NotNull String[] ar) {
    String relativePath = null;
    for (int i = 0; i < ar.length-1; i++) {
      if ("--path".equals(ar[i])) {
        relativePath = ar[i+1];
      }
    }
    if (relativePath != null && workingDir != null) {
      final File dir = new File(workingDir, relativePath);
      return FileUtil.ensureCanCreateFile(dir);
    }
    return true;
  }

  public boolean isAskForSudo() {
    return askForSudo;
  }

  public  RubyCommandLine(@NotNull  final Runner runner, boolean askForSudo) {
    this.runner = runner;
    this.askForSudo = askForSudo;
  }

  @NotNull
  @Override
  public Process createProcess() throws ExecutionException {
    LOG.info("Executing [" + this.getCommandLineString() + "], working dir =[" + getWorkDirectory() + "]");
    Process result;
    try {
      // Either condition alone sends the command through sudo.
      if (askForSudo || !hasAccessToPath(getWorkDirectory(), getParametersList().getArray())) {
        List<String> parameters = ContainerUtil.newArrayList();
        // The executable goes first so that the list holds the full command, either for the script
        // or for the sudo call.
        parameters.add(getExePath());
        parameters.addAll(getParametersList().getList());
        final VirtualFile file = VfsUtil.getUserHomeDir();
        // Without an executable /bin/sh or a known home directory, sudo receives the raw command
        // and HOME is not set.
        if (shExecutable.getValue() && file != null) {
          // Each argument is shell-escaped before joining with spaces, so arguments containing
          // spaces or quotes stay single words inside the script.
          final String command = StringUtil
            .join(parameters, new Function<String, String>() {
                    @Override
                    public String fun(String s) {
                      return ExecUtil.escapeUnixShellArgument(s);
                    }
                  },  " ");
          // HOME is a prefix assignment on the same script line, so it applies only to the wrapped
          // command.
          File executable =
            ExecUtil.createTempExecutableScript("homeDirectory",
                                                ".sh",
                                                "#!/bin/sh\n" +
                                                HOME_ENV_NAME + "=" + ExecUtil.escapeUnixShellArgument(file.getPath()) +
                                                " "+
                                                command);
          // The list is replaced by "sh <script path>", so sudo runs the script rather than the
          // original command.
          parameters.clear();
          parameters.add("sh");
          parameters.add(executable.getAbsolutePath());
        }
        result = ExecUtil.sudo(new GeneralCommandLine(parameters), "Please enter your password to make changes in system packages: ");
      }
      else {
        result = super.createProcess();
      }
    } catch (IOException e) {
      // An IOException is logged and reported to the caller as an ExecutionException.
      LOG.error("Failed to created process handler "+e.getMessage());
      // The original IOException is kept as the cause.
      throw new ExecutionException(e.getMessage(), e);
    }
    return result;
  }

  @NotNull
  public Runner getRunner() {
    return runner;
  }
}
