package org.jetbrains.plugins.ruby.ruby.run.configuration.beforeRun;

import com.intellij.execution.BeforeRunTask;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Before-run task that runs one rake task (its full command, e.g. "db:migrate") before a run configuration,
 * stored as an attribute of the task's XML element.
 */
public class RakeBeforeRunTask extends BeforeRunTask<RakeBeforeRunTask> {
  @NonNls private static final String TASK_FULL_CMD = "TASK_FULL_CMD";

  @Nullable private String fullCmd;

  protected RakeBeforeRunTask() {
    super(RakeBeforeRunTaskProvider.ID);
  }

  @Nullable
  public String getFullCmd() {
    return fullCmd;
  }

  public void setFullCmd(@Nullable final String fullCmd) {
    this.fullCmd = fullCmd;
  }

  @Override
  public void writeExternal(Element element) {
    super.writeExternal(element);
    if (fullCmd != null) {
      element.setAttribute(TASK_FULL_CMD, fullCmd);
    }
  }

  @Override
  public void readExternal(Element element) {
    super.readExternal(element);
    fullCmd = element.getAttributeValue(TASK_FULL_CMD);
  }
}
