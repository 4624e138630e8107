package org.jetbrains.plugins.ruby.gem.application.actions;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.GraphicsEnvironment;
import java.io.File;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.application.GemApp;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.LocalRunner;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.RubyProcessHandler;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

/**
 * Runs a gem command (gem build, gem push...) on a file of the module's gem application, with the module's
 * Ruby SDK, in the folder holding that file; the output goes to a console.
 */
public abstract class GemActionBase extends AnAction {
  @NonNls private static final String GEM_SCRIPT = "gem";

  private final String myCommand;

  protected GemActionBase(@NotNull @NonNls final String command) {
    myCommand = command;
  }

  @NotNull
  public String getCommand() {
    return myCommand;
  }

  /**
   * The name of the file the command works on, in a content root of the module; null if there is none.
   */
  @Nullable
  public abstract String getFileName(@NotNull GemApp gemApp);

  /**
   * Shown for modules that hold a gem application; enabled when it has the file to work on.
   */
  @Override
  public void update(final AnActionEvent e) {
    final Presentation presentation = e.getPresentation();
    final GemApp app = GemApp.fromModule(RModuleUtil.getInstance().getModule(e.getDataContext()));
    presentation.setVisible(app != null);
    presentation.setEnabled(app != null && getFileName(app) != null);
  }

  @Override
  public void actionPerformed(final AnActionEvent e) {
    final Module module = RModuleUtil.getInstance().getModule(e.getDataContext());
    final GemApp app = GemApp.fromModule(module);
    if (module == null || app == null) return;
    // the user may add arguments to the gem command first; there is no one to ask without a screen
    String arguments = null;
    if (!GraphicsEnvironment.isHeadless()) {
      final BuildGemDialog dialog = new BuildGemDialog(module, myCommand);
      if (!dialog.showAndGet()) return;
      arguments = dialog.getAdditionalArguments();
    }
    try {
      run(module, app, arguments);
    }
    catch (ExecutionException ex) {
      Messages.showErrorDialog(module.getProject(), ex.getMessage(), RBundle.message("gem.actions.error.title", myCommand));
    }
  }

  /**
   * Starts "gem COMMAND FILE" and shows its output in a console; the started process.
   */
  @NotNull
  public ProcessHandler run(@NotNull final Module module, @NotNull final GemApp app) throws ExecutionException {
    return run(module, app, null);
  }

  /**
   * Starts "gem COMMAND FILE ARGUMENTS" (the arguments as a command line splits them) and shows its output in
   * a console; the started process.
   */
  @NotNull
  public ProcessHandler run(@NotNull final Module module, @NotNull final GemApp app, @Nullable final String arguments)
    throws ExecutionException {
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    if (sdk == null || sdk.getHomePath() == null) {
      throw new ExecutionException(RBundle.message("sdk.no.specified"));
    }
    final String binPath = RubySdkType.getBinPath(sdk);
    final File gemScript = new File(binPath, GEM_SCRIPT);
    if (!gemScript.isFile()) {
      throw new ExecutionException(RBundle.message("gem.actions.error.no.gem.script", sdk.getName()));
    }
    final String fileName = getFileName(app);
    final VirtualFile folder = fileName != null ? findFolderOf(module, fileName) : null;
    if (folder == null) {
      throw new ExecutionException(RBundle.message("gem.actions.error.no.file", myCommand));
    }

    final RubyCommandLine commandLine = new RubyCommandLine(LocalRunner.getRunner(module), false);
    commandLine.setExePath(sdk.getHomePath());
    commandLine.addParameters(gemScript.getPath(), myCommand, fileName);
    if (arguments != null) {
      commandLine.addParameters(ParametersList.parse(arguments));
    }
    commandLine.setWorkDirectory(folder.getPath());
    commandLine.setCharset(RubyProcessHandler.getOutputEncoding());

    final ProcessHandler handler = RubyProcessHandler.createProcessHandler(commandLine.createProcess(), commandLine, null);
    final ConsoleViewImpl console = new ConsoleViewImpl(module.getProject(), true);
    console.attachToProcess(handler);
    final RunContentDescriptor descriptor =
      new RunContentDescriptor(console, handler, console.getComponent(), GEM_SCRIPT + " " + myCommand);
    ExecutionManager.getInstance(module.getProject()).getContentManager()
      .showRunContent(DefaultRunExecutor.getRunExecutorInstance(), descriptor);
    handler.startNotify();
    return handler;
  }

  @Nullable
  private static VirtualFile findFolderOf(@NotNull final Module module, @NotNull final String fileName) {
    for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
      if (root.findChild(fileName) != null) return root;
    }
    return null;
  }
}
