/*
 * Builds an IntelliJ run tab for a Ruby process and starts that process. The static run method
 * moves to the event dispatch thread and constructs the runner. The constructor calls
 * createConsole, which builds the command line, process handler, filtered console view, toolbar
 * and run-content descriptor; launch then starts the process according to the launch mode. Rerun,
 * the sudo retry and the command-line editor share the mutable processHandler and
 * argumentsProvider fields, and each rerun rebuilds everything through createConsole.
 * SudoProcessAdapter forwards events to a caller's listener and posts a notification whose links
 * call back into the current RerunAction.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionHelper;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.Executor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.execution.ui.actions.CloseAction;
import com.intellij.icons.AllIcons;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonShortcuts;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.IdeActions;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.tabs.PinToolwindowTabAction;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.utils.IdeaInternalUtil;

public class ConsoleRunner {
  /**
   * Passed as the process name to createProcessHandler for every process this class creates.
   */
  private static final String consoleName = "RubyConsoleRunner";

  final Project project;
  private
  @NotNull
  final Module module;
  private final CmdlinePreprocessor cmdlinePreprocessor;
  private final ProcessLaunchMode processLaunchMode;
  final String consoleTitle;
  /**
   * Replaced on every createConsole call; the actions read it through getProcessHandler, so they
   * see the process of the latest run.
   */
  ProcessHandler processHandler;
  /**
   * Not final because ShowCmdLine swaps in a new provider; the next createConsole call reads the
   * edited arguments from it.
   */
  private RubyCommandLineArgumentsProvider argumentsProvider;
  private final Filter[] consoleFilters;
  @Nullable
  final private String workingDir;
  private final AnAction[] userActions;
  private final RunContentDescriptorFactory descriptorFactory;

  private static final String sudoGroupId = "sudo";

  /**
   * Null when no process listener was given; sudo detection and the notification-to-rerun wiring
   * are then skipped.
   */
  final SudoProcessAdapter sudoProcessAdapter;

  /**
   * SYNCHRONOUSLY_WITH_EDT and BACKGROUND_TASK_WITH_PROGRESS both wait for the process to end, on
   * the calling thread or a progress task; BACKGROUND_TASK_WITHOUT_PROGRESS only starts it.
   */
  public static enum ProcessLaunchMode {SYNCHRONOUSLY_WITH_EDT, BACKGROUND_TASK_WITH_PROGRESS, BACKGROUND_TASK_WITHOUT_PROGRESS}

  /**
   * Every field must be assigned before createConsole runs, because createConsole reads them; any
   * ExecutionException from building the process propagates to run.
   */
  private ConsoleRunner(@NotNull Module module,
                        @Nullable CmdlinePreprocessor cmdlinePreprocessor,
                        @Nullable ProcessListener processListener,
                        @NotNull ProcessLaunchMode processLaunchMode,
                        @Nullable Filter[] consoleFilters,
                        @Nullable AnAction[] userActions,
                        @NotNull String consoleTitle,
                        @Nullable String workingDir,
                        @NotNull RubyCommandLineArgumentsProvider provider,
                        @Nullable RunContentDescriptorFactory descriptorFactory,
                        boolean askForSudo) throws ExecutionException {
    this.project = module.getProject();
    this.module = module;
    this.cmdlinePreprocessor = cmdlinePreprocessor;
    this.processLaunchMode = processLaunchMode;
    this.consoleTitle = consoleTitle;
    this.argumentsProvider = provider;
    this.consoleFilters = consoleFilters;
    this.sudoProcessAdapter = processListener == null ? null : new SudoProcessAdapter(processListener, project);
    this.workingDir = workingDir;
    this.userActions = userActions;
    this.descriptorFactory = descriptorFactory;
    createConsole(askForSudo);
  }

  /**
   * Called by the constructor and again by every rerun, so each call creates a fresh process
   * handler, console, layout and run tab rather than reusing the old ones.
   */
  final void createConsole(boolean askForSudo) throws ExecutionException {
    final Sdk sdk = argumentsProvider.getSdk();
    // The provider must supply an SDK; it selects the runner and is passed to the command line and
    // to every filter provider.
    assert sdk != null;

    Runner runner = RunnerUtil.getRunner(sdk, module);

    final String[] arguments = argumentsProvider.getArguments();

    final RubyCommandLine commandLine = runner.createCommandLine(
      workingDir,
      argumentsProvider.passParentEnvs(),
      argumentsProvider.getAdditionalEnvs(),
      sdk,
      cmdlinePreprocessor,
      askForSudo,
      arguments);

    // ruby process
    try {
      processHandler = runner.createProcessHandler(commandLine, consoleName, false);
      // On a rerun the adapter was first removed from the previous handler, so it listens to only
      // one process at a time.
      if (sudoProcessAdapter != null) {
        processHandler.addProcessListener(sudoProcessAdapter);
      }
    } catch (ExecutionException e) {
      throw e;
    }
    // Adds the standard exit message to the console when the process terminates.
    ProcessTerminatedListener.attach(processHandler);

    // console
    final TextConsoleBuilderFactory consoleBuilderFactory = TextConsoleBuilderFactory.getInstance();
    final TextConsoleBuilder consoleBuilder = consoleBuilderFactory.createBuilder(project);
    final ConsoleView console = consoleBuilder.getConsole();
    console.setHelpId(consoleTitle);
    // Extension-point filters are added before the caller's filters; a provider that returns null
    // contributes nothing.
    RubyConsoleFilterProvider[] providers = RubyConsoleFilterProvider.EP_NAME.getExtensions();
    for (RubyConsoleFilterProvider provider : providers) {
      Filter filter = provider.createFilter(project, workingDir, sdk);
      if (filter != null) {
        console.addMessageFilter(filter);
      }
    }
    if (consoleFilters != null) {
      for (Filter usersConsoleFilter : consoleFilters) {
        console.addMessageFilter(usersConsoleFilter);
      }
    }
    // Attached only after all filters are registered, so the first output already passes through
    // them.
    console.attachToProcess(processHandler);

    // action
    final Executor executor = DefaultRunExecutor.getRunExecutorInstance();

    final DefaultActionGroup toolBarGroup = new DefaultActionGroup();

    RunnerLayoutUi layoutUi = RunnerLayoutUi.Factory.getInstance(project).create(
      "RubyConsoleRunner",
      consoleTitle, consoleTitle,
      project);

    // The group is still empty here; the rerun, stop, command-line, user, pin and close actions
    // are added further down.
    layoutUi.getOptions().setLeftToolbar(toolBarGroup, ActionPlaces.UNKNOWN);

    Content consoleContent =
      layoutUi.createContent("RubyConsoleRunner", console.getComponent(), consoleTitle, null, console.getPreferredFocusableComponent());
    layoutUi.addContent(consoleContent);

    // rerun, with or without sudo
    Consumer<Boolean> rerun = askForSudo1 -> {
      if (sudoProcessAdapter != null) {
        processHandler.removeProcessListener(sudoProcessAdapter);
      }
      try {
        createConsole(askForSudo1);
      } catch (ExecutionException ex) {
        ExecutionHelper.showErrors(project, Collections.singletonList(ex), consoleTitle, null);
        return;
      }
      launch();
    };

    // Falls back to the shared default factory when the caller passed none.
    final RunContentDescriptorFactory factory = descriptorFactory == null ? RunContentDescriptorFactory.DEFAULT : descriptorFactory;
    RunContentDescriptor descriptor = factory.createDesc(console, processHandler, layoutUi.getComponent(), consoleTitle);

    final DefaultActionGroup consoleActionGroup = new DefaultActionGroup();
    consoleActionGroup.addAll(console.createConsoleActions());
    consoleContent.setActions(consoleActionGroup, ActionPlaces.UNKNOWN, console.getComponent());

    final RerunAction rerunAction = new RerunAction(console, this, rerun);
    // Each rebuild hands the adapter the newest RerunAction, so notification links rerun through
    // the current console.
    if (sudoProcessAdapter != null) {
      sudoProcessAdapter.setRerunAction(rerunAction);
    }

    toolBarGroup.add(rerunAction);
    toolBarGroup.add(ActionManager.getInstance().getAction(IdeActions.ACTION_STOP_PROGRAM));
    toolBarGroup.add(new ShowCmdLine());
    toolBarGroup.addSeparator();
    // The user actions and their trailing separator are added only when an array was given; an
    // empty array still adds the separator.
    if (userActions != null) {
      for (AnAction action : userActions) {
        toolBarGroup.add(action);
      }
      toolBarGroup.addSeparator();
    }
    toolBarGroup.add(PinToolwindowTabAction.getPinAction());
    toolBarGroup.add(new CloseAction(executor, descriptor, project));

    // Opens the newly built descriptor as a run tab under the default run executor.
    ExecutionManager.getInstance(project).getContentManager().showRunContent(executor, descriptor);
  }

  /**
   * Rerun button bound to the standard rerun shortcut inside the console component; the consumer's
   * boolean argument selects whether sudo is requested.
   */
  public static class RerunAction extends AnAction {

    private final Consumer<Boolean> consumer;
    private ConsoleRunner consoleRunner;

    public RerunAction(final ConsoleView consoleView, ConsoleRunner consoleRunner, final Consumer<Boolean> consumer) {
      super(RBundle.message("action.rerun"), RBundle.message("action.rerun"), AllIcons.Actions.Rerun);
      registerCustomShortcutSet(CommonShortcuts.getRerun(), consoleView.getComponent());
      this.consumer = consumer;
      this.consoleRunner = consoleRunner;
    }

    @Override
    public void update(final AnActionEvent e) {
      // Enabled only once the runner's current process has terminated, so a running process cannot
      // be rerun from this button.
      e.getPresentation().setEnabled(consoleRunner.getProcessHandler().isProcessTerminated());
    }

    @Override
    public void actionPerformed(final AnActionEvent e) {
      // The event is not read, which lets SudoNotificationListener call this with null.
      consumer.consume(false);
    }

    public void runWithSudo() {
      consumer.consume(true);
    }
  }

  /**
   * Lets the user edit the argument list; the change applies from the next rerun onward, not to
   * the process already shown.
   */
  private class ShowCmdLine extends AnAction {
    public ShowCmdLine() {
      super(RBundle.message("action.consolerunner.edit.cmdline.text"),
            RBundle.message("action.consolerunner.edit.cmdline.description"),
            AllIcons.Actions.ShowViewer);
    }

    public void update(final AnActionEvent e) {
      e.getPresentation().setEnabled(getProcessHandler().isProcessTerminated());
    }

    public void actionPerformed(final AnActionEvent e) {
      final String[] arguments = argumentsProvider.getArguments();
      // Joins the arguments with a trailing space, e.g. ["-v", "app.rb"] gives "-v app.rb ".
      final StringBuilder allArguments = new StringBuilder();
      for (String argument : arguments) {
        allArguments.append(argument).append(" ");
      }
      final String newArguments =
        Messages.showInputDialog(RBundle.message("action.consolerunner.edit.cmdline.dialog.text"),
                                 RBundle.message("action.consolerunner.edit.cmdline.dialog.title"), null, allArguments.toString(), null);
      // A cancelled dialog returns null; null and empty input both leave the arguments unchanged.
      if (StringUtil.isEmpty(newArguments)) {
        return;
      }
      argumentsProvider.disableParametersActions();
      ArrayList<String> argList = new ArrayList<>();
      // StringTokenizer splits on whitespace only, so input a "b c" yields the three tokens a, "b
      // and c".
      StringTokenizer tok = new StringTokenizer(newArguments);
      while (tok.hasMoreTokens()) {
        argList.add(tok.nextToken());
      }
      String[] newArgs = ArrayUtil.toStringArray(argList);
      // The replacement provider keeps the old additional environment variables and SDK but takes
      // its arguments from the edited text.
      argumentsProvider = new MergingCommandLineArgumentsProvider(newArgs, null, null, argumentsProvider.getAdditionalEnvs(), argumentsProvider.getSdk());
    }
  }


  /**
   * Public entry point; every failure from building the console is reported in the IDE rather than
   * thrown to the caller.
   */
  public static void run(@NotNull final Module module,
                         @Nullable final CmdlinePreprocessor cmdlinePreprocessor,
                         @Nullable final ProcessListener processListener,
                         @Nullable final Filter[] consoleFilters,
                         @Nullable final AnAction[] userActions,
                         @NotNull final ProcessLaunchMode processLaunchMode,
                         @NotNull final String consoleTitle,
                         @Nullable final String workingDir,
                         @NotNull final RubyCommandLineArgumentsProvider provider,
                         @Nullable final RunContentDescriptorFactory descriptorFactory,
                         final boolean askForSudo
  ) {
    // All console and UI construction happens on the event dispatch thread under the default
    // modality state.
    IdeaInternalUtil.runInEventDispatchThread(new Runnable() {
      @Override
      public void run() {
        ConsoleRunner runner;
        try {
          runner = new ConsoleRunner(
            module,
            cmdlinePreprocessor,
            processListener,
            processLaunchMode,
            consoleFilters,
            userActions,
            consoleTitle,
            workingDir,
            provider,
            descriptorFactory, askForSudo);
        } catch (ExecutionException ex) {
          // On failure no runner exists, so launch is skipped after the errors are shown.
          ExecutionHelper.showErrors(module.getProject(), Collections.singletonList(ex), consoleTitle, null);

          return;
        }

        runner.launch();
      }
    }, ModalityState.defaultModalityState());
  }

  public ProcessHandler getProcessHandler() {
    return processHandler;
  }

  /**
   * Called after construction and after each successful rerun rebuild; an unknown mode throws
   * IllegalArgumentException.
   */
  final void launch() {
    switch (processLaunchMode) {
      case BACKGROUND_TASK_WITHOUT_PROGRESS:
        startProcess(false);
        break;

      case BACKGROUND_TASK_WITH_PROGRESS:
        final String title = RBundle.message("progress.title.console.runner.modal.dialog.running", consoleTitle);
        // The true argument makes the background task cancellable.
        final Task.Backgroundable task = new Task.Backgroundable(project, title, true) {
          @Override
          public void run(@NotNull final ProgressIndicator indicator) {
            indicator.setText(RBundle.message("progress.backgnd.indicator.title.please.wait", getTitle()));
            // Waits for the process inside the background task, so onSuccess runs only after the
            // process has finished.
            startProcess(true);
          }

          @Override
          public void onSuccess() {
            IdeaInternalUtil.runInEventDispatchThread(new Runnable() {
              @Override
              public void run() {
                // The guard keeps startNotify from being called a second time, since startProcess
                // already called it.
                if (!processHandler.isStartNotified()) {
                  processHandler.startNotify();
                }
              }
            }, ModalityState.NON_MODAL);
          }
        };
        ProgressManager.getInstance().run(task);
        break;

      case SYNCHRONOUSLY_WITH_EDT:
        // Waits on the calling thread; when reached from run or from an action that is the event
        // dispatch thread, which stays occupied until the process exits.
        startProcess(true);
        break;

      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * startNotify always starts the handler; _start true additionally blocks until the process ends.
   */
  final void startProcess(boolean _start) {
    processHandler.startNotify();
    if (_start) {
      processHandler.waitFor();
    }
  }

  /**
   * Delegates each listener event to the wrapped listener and adds sudo detection to text output.
   */
  public static class SudoProcessAdapter implements ProcessListener {
    private ProcessListener baseProcessListener;
    @NotNull
    private final Project project;
    private RerunAction rerunAction;

    public SudoProcessAdapter(@NotNull ProcessListener baseProcessListener, @NotNull Project project) {
      this.baseProcessListener = baseProcessListener;
      this.project = project;
    }

    /**
     * The href values sudo, noSudo and ignore are the exact strings SudoNotificationListener
     * compares against.
     */
    @NotNull
    private static String createNotificationContent() {
      final String sudoMessage = "It seems sudo is required.";
      final String sudo = "<a href=\'sudo\'>Rerun with sudo</a>";
      final String noSudo = "<a href=\'noSudo\'>Rerun</a>";
      final String ignore = "<a href=\'ignore\'>Ignore</a>";

      return sudoMessage + "<br>" + sudo + "&nbsp;&nbsp;" + noSudo + "&nbsp;&nbsp;" + ignore;
    }

    public void startNotified(final ProcessEvent event) {
      baseProcessListener.startNotified(event);
    }

    public void processTerminated(final ProcessEvent event) {
      baseProcessListener.processTerminated(event);
    }

    public void processWillTerminate(final ProcessEvent event, final boolean willBeDestroyed) {
      baseProcessListener.processWillTerminate(event, willBeDestroyed);
    }

    public void onTextAvailable(final ProcessEvent event, final Key outputType) {
      baseProcessListener.onTextAvailable(event, outputType);

      // Both the exact sudo error text and a RubyProcessHandler source are required; each matching
      // output chunk posts its own notification.
      final boolean sudoIsNeeded = event.getText().contains("sudo: no tty present and no askpass program specified")
          && event.getSource() instanceof RubyProcessHandler;

      if (sudoIsNeeded) {
        // setRerunAction runs inside createConsole before launch, so a rerun action is set by the
        // time output can arrive.
        Notifications.Bus.notify(new Notification(sudoGroupId,
                                                  RBundle.message("sudo.notifications.title"),
                                                  createNotificationContent(),
                                                  NotificationType.INFORMATION,
                                                  new SudoNotificationListener(rerunAction)), project);
      }
    }

    public void setRerunAction(@NotNull RerunAction rerunAction) {
      this.rerunAction = rerunAction;
    }
  }

  /**
   * Maps a clicked notification link to a rerun with or without sudo and then expires the
   * notification.
   */
  private static class SudoNotificationListener implements NotificationListener {

    private final RerunAction rerunAction;

    public SudoNotificationListener(@NotNull RerunAction rerunAction) {this.rerunAction = rerunAction;}

    public void hyperlinkUpdate(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
      if (event.getDescription().equals("ignore")) {
        // do nothing
      } else if (event.getDescription().equals("sudo")) {
        rerunAction.runWithSudo();
      } else if (event.getDescription().equals("noSudo")) {
        // Passes a null event, which RerunAction.actionPerformed never reads.
        rerunAction.actionPerformed(null);
      }
      // Any link, including an unrecognised one, expires the notification so it cannot trigger a
      // second rerun.
      notification.expire();
    }
  }
}
