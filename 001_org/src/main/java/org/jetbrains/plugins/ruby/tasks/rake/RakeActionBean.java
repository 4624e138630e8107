package org.jetbrains.plugins.ruby.tasks.rake;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Names the action that runs a particular rake task instead of a plain RakeAction: an extension gives the
 * task's full command as id and a RakeAction subclass whose constructor takes that command.
 */
public class RakeActionBean {
  @NonNls public static final ExtensionPointName<RakeActionBean> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.rakeAction");

  public String id;
  public String implementation;

  @NotNull
  public AnAction getAction(@NotNull final String fullCommand) {
    try {
      return (AnAction)Class.forName(implementation, true, getClass().getClassLoader()).getConstructor(String.class)
        .newInstance(fullCommand);
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot create the action " + implementation + " of rake task " + fullCommand, e);
    }
  }
}
