/*
 * Lists the generators of a module's Rails application by running "rails generate" with the SDK's
 * interpreter, takes their names from its output and keeps a registered action for each.
 * reloadGenerators starts that work on a pooled thread, and whatever happens there ends in
 * setGenerators, which stores the actions (or null after a failure) and clears the loading flag.
 * The flag and the list are volatile because the pooled thread writes them while other threads
 * read them. The options object is shared by the module's generator dialogs from one run to the
 * next.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.SimpleGeneratorAction;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;

/**
 * The generators of a module's Rails application, as "rails generate" lists them, with an action per generator.
 */
public class GeneratorsModuleCache {
  private static final Logger LOG = Logger.getInstance("#org.jetbrains.plugins.ruby.rails.actions.generators.GeneratorsModuleCache");
  private final Module myModule;
  private volatile boolean myLoadingGenerators;
  @Nullable private volatile List<SimpleGeneratorAction> myGenerators;
  private final GeneratorOptions myOptions = new GeneratorOptions();

  public GeneratorsModuleCache(@NotNull final Module module) {
    myModule = module;
  }

  public static GeneratorsModuleCache getInstance(@NotNull final Module module) {
    return module.getComponent(GeneratorsModuleCache.class);
  }

  /**
   * The action id of a generator: "model" becomes "generator:model".
   */
  @NonNls
  @NotNull
  public static String getActionId(final String generatorName) {
    return "generator:" + generatorName;
  }

  /**
   * The choices of the generators dialogs, handed from one run in the module to the next.
   */
  @NotNull
  public GeneratorOptions getOptions() {
    return myOptions;
  }

  public boolean isLoadingGenerators() {
    return myLoadingGenerators;
  }

  /**
   * The loaded generators' actions; null while none were loaded.
   */
  @Nullable
  public List<SimpleGeneratorAction> getGenerators() {
    return myGenerators;
  }

  /**
   * Lists the generators again on a pooled thread; a reload asked for while one runs is ignored.
   */
  public void reloadGenerators(final boolean forceReload, @NotNull final Sdk sdk) {
    // Without forceReload a list already loaded is kept; a load in progress makes any call return
    // at once.
    if (myLoadingGenerators || (!forceReload && myGenerators != null)) return;
    myLoadingGenerators = true;
    ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
      @Override
      public void run() {
        List<String> names = null;
        try {
          names = parseGenerators(runGeneratorsList(sdk));
        }
        catch (Exception e) {
          LOG.warn("Cannot load the generators of " + myModule.getName() + ": " + e.getMessage());
        }
        finally {
          // names is still null when the run or the parse threw, so the list is cleared; being in
          // finally, the loading flag is reset even on failure, and later reloads can still start.
          setGenerators(names);
        }
      }
    });
  }

  /**
   * Keeps an action per generator (registered once under its action id) and ends the loading.
   */
  public void setGenerators(@Nullable final List<String> generatorNames) {
    if (generatorNames == null) {
      myGenerators = null;
    }
    else {
      final List<SimpleGeneratorAction> actions = new ArrayList<SimpleGeneratorAction>();
      final ActionManager actionManager = ActionManager.getInstance();
      for (String name : generatorNames) {
        // Action ids are global to the ActionManager, so an action registered by an earlier load
        // is reused instead of registering its id a second time.
        final AnAction existing = actionManager.getAction(getActionId(name));
        if (existing instanceof SimpleGeneratorAction) {
          actions.add((SimpleGeneratorAction)existing);
          continue;
        }
        final SimpleGeneratorAction action = new SimpleGeneratorAction(name);
        actionManager.registerAction(getActionId(name), action);
        actions.add(action);
      }
      myGenerators = Collections.unmodifiableList(actions);
    }
    // Cleared after myGenerators is written, so a thread that reads the flag as false also sees
    // the new list.
    myLoadingGenerators = false;
  }

  /**
   * The generator names of what "rails generate" prints: the indented words below the group titles ("Rails:").
   */
  @NotNull
  public static List<String> parseGenerators(@NotNull final String output) {
    final List<String> names = new ArrayList<String>();
    boolean inGroups = false;
    for (String line : output.split("\r?\n")) {
      final String trimmed = line.trim();
      // Blank lines are skipped before charAt(0), which would throw on an empty line, and they
      // neither open nor close a group.
      if (trimmed.isEmpty()) continue;
      if (!Character.isWhitespace(line.charAt(0))) {
        // A line at column 0 is a title: "Rails:" opens a group, while "Usage: rails generate
        // GENERATOR" holds a space and closes it.
        inGroups = trimmed.endsWith(":") && !trimmed.contains(" ");
      }
      else if (inGroups && !trimmed.contains(" ")) {
        names.add(trimmed);
      }
    }
    return names;
  }

  @NotNull
  private String runGeneratorsList(@NotNull final Sdk sdk) throws Exception {
    final String home = RailsFacetUtil.getRailsAppHomeDirPath(myModule);
    if (home == null) throw new ExecutionException("no Rails application in " + myModule.getName());
    String script = RailsUtil.getRailsScriptExecutablePath(myModule, "rails");
    // With no rails script found for the module, bin/rails under the application home is run.
    if (script == null) script = home + "/bin/rails";
    final GeneralCommandLine commandLine = new GeneralCommandLine(sdk.getHomePath(), script, "generate");
    commandLine.setWorkDirectory(home);
    final Process process = commandLine.createProcess();
    // Closing stdin means a script that reads input gets end of stream at once.
    process.getOutputStream().close();
    // stderr is drained on another thread while stdout is read here, so neither pipe can fill up
    // and stall the process; it is only read after a nonzero exit.
    final Future<byte[]> errors = ApplicationManager.getApplication().executeOnPooledThread(new Callable<byte[]>() {
      @Override
      public byte[] call() throws Exception {
        return process.getErrorStream().readAllBytes();
      }
    });
    final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    final int exitCode = process.waitFor();
    if (exitCode != 0) {
      throw new ExecutionException("rails generate exited with " + exitCode + ": " + new String(errors.get(), StandardCharsets.UTF_8).trim());
    }
    return output;
  }
}
