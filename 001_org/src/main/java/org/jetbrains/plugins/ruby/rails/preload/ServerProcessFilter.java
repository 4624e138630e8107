/*
 * Tests a run-content descriptor and answers true only when its process handler is a
 * RubyProcessHandlerEx that is still running and whose command line, with separators made forward
 * slashes, matches the given pattern.
 */
package org.jetbrains.plugins.ruby.rails.preload;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.NotNullFunction;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.RubyProcessHandlerEx;

final class ServerProcessFilter implements NotNullFunction<RunContentDescriptor, Boolean> {

  final Pattern serverNamePattern;

  ServerProcessFilter(Pattern serverNamePattern) {
    this.serverNamePattern = serverNamePattern;
  }

  @NotNull
  public Boolean fun(RunContentDescriptor each) {
    ProcessHandler handler = each.getProcessHandler();
    if (handler instanceof RubyProcessHandlerEx &&
        !handler.isProcessTerminated()) {
      String commandLine = ((RubyProcessHandlerEx)handler).getCommandLine();
      // find() accepts a match anywhere in the command line, not only a whole-string match, and a
      // null command line gives false.
      return commandLine != null &&
             serverNamePattern.matcher(FileUtil.toSystemIndependentName(commandLine)).find();
    }
    return false;
  }
}
