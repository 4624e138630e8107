/*
 * Loads the Ruby file open in the editor into an already running IRB-style console of the current
 * module. update enables the action only when the module has Ruby support, the file is a Ruby
 * file, an editor is present and at least one live matching console exists. actionPerformed
 * gathers the same consoles again, lets the user pick one through ExecutionHelper, and hands
 * module, editor and file to that console's RubyCodeExecutor. Both methods share
 * findRunningIrbOrRailsConsole, which matches run descriptors against the IRB executable of the
 * module's Ruby SDK.
 */
package org.jetbrains.plugins.ruby.console;

import com.intellij.execution.ExecutionHelper;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import com.intellij.util.NotNullFunction;
import com.intellij.util.PlatformUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

public final class LoadInIrbConsoleAction extends AnAction {
  @Override
  public void update(AnActionEvent e) {
    Presentation presentation = e.getPresentation();
    DataContext dataContext = e.getDataContext();
    @Nullable Module currentModule = RModuleUtil.getInstance().getModule(dataContext);
    @Nullable VirtualFile file = CommonDataKeys.VIRTUAL_FILE.getData(dataContext);
    boolean hasRubySupport = (currentModule != null) && RModuleUtil.getInstance().hasRubySupport(currentModule);
    // hasRubySupport comes first so that a null module short-circuits before
    // findRunningIrbOrRailsConsole, whose parameter is @NotNull.
    boolean enable = hasRubySupport
                     && RubyVirtualFileScanner.isRubyFile(file)
                     && CommonDataKeys.EDITOR.getData(dataContext) != null
                     && !findRunningIrbOrRailsConsole(currentModule).isEmpty();
    presentation.setEnabled(enable);
    // In RubyMine the action stays visible but greyed out for any Ruby module; elsewhere it is
    // hidden whenever it is disabled.
    if (PlatformUtils.isRubyMine()) {
      presentation.setVisible(hasRubySupport);
    }
    else {
      presentation.setVisible(enable);
    }
  }

  @Override
  public void actionPerformed(final AnActionEvent e) {
    DataContext dataContext = e.getDataContext();
    @Nullable final Module module = RModuleUtil.getInstance().getModule(dataContext);
    // These asserts lean on update having enabled the action only when module, editor and file
    // were present; with assertions off a null would fail later instead.
    assert module != null;
    final Editor editor = CommonDataKeys.EDITOR.getData(dataContext);
    assert editor != null;
    @Nullable final VirtualFile file = CommonDataKeys.VIRTUAL_FILE.getData(dataContext);
    assert file != null;
    Collection<RunContentDescriptor> descriptors = findRunningIrbOrRailsConsole(module);
    Project project = e.getProject();
    assert project != null;
    ExecutionHelper.selectContentDescriptor(e.getDataContext(), project, descriptors, "Select console to load to", new Consumer<RunContentDescriptor>() {
      public void consume(RunContentDescriptor descriptor) {
        // A null descriptor never starts a console; the else branch only reports which
        // precondition is missing.
        if (descriptor != null) {
          ExecutionConsole console = descriptor.getExecutionConsole();
          // Consoles that are not RubyCodeExecutor instances are skipped without any message.
          if (console instanceof RubyCodeExecutor) {
            try {
              ((RubyCodeExecutor) console).executeCode(module, editor, file);
            }
            catch (IOException e1) {
              String message = e1.getMessage();
              // An IOException with message "closed" yields "Unable load to console.(closed)"; a
              // null message leaves only the prefix.
              showErrorMessage("Unable load to console." + (message != null ? "(" + message + ")" : ""));
            }
          }
        }
        else {
          // The SDK and IRB executable are looked up again here to choose between three error
          // texts.
          Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
          if (sdk == null) {
            showErrorMessage(RBundle.message("sdk.no.specified"));
            return;
          }
          String irbExecutable = IrbUtil.getIRBExecutable(sdk);
          if (irbExecutable == null) {
            showErrorMessage(RBundle.message("irb.console.actions.load.text.error.running.not.found"));
          }
          else {
            showErrorMessage(RBundle.message("irb.console.actions.load.text.error.irb.isnt.running", irbExecutable));
          }
        }
      }
    });
  }

  private static void showErrorMessage(String message) {
    Messages.showErrorDialog(message, RBundle.message("irb.console.actions.load.text.title"));
  }

  /**
   * Returns an empty list when the module has no Ruby SDK or the SDK has no IRB executable, which
   * makes update disable the action.
   */
  private static Collection<RunContentDescriptor> findRunningIrbOrRailsConsole(@NotNull final Module module) {
    Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    if (sdk != null) {
      final String irbExecutable = IrbUtil.getIRBExecutable(sdk);
      if (irbExecutable != null) {
        return ExecutionHelper.findRunningConsole(module.getProject(), new NotNullFunction<RunContentDescriptor, Boolean>() {
          @NotNull
          public Boolean fun(final RunContentDescriptor descriptor) {
            ProcessHandler processHandler = descriptor.getProcessHandler();
            // Descriptors without a process handler or with a finished process are rejected before
            // the console type is checked.
            if (processHandler == null || processHandler.isProcessTerminated()) {
              return false;
            }
            ExecutionConsole console = descriptor.getExecutionConsole();
            // The console itself decides, from the module and the IRB executable path, whether it
            // counts as an IRB console.
            return console instanceof RubyCodeExecutor
                   && ((RubyCodeExecutor)console).isIrbConsole(module, irbExecutable);
          }
        });
      }
    }
    return Collections.emptyList();
  }
}
