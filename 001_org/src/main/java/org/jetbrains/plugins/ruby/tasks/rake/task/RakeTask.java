package org.jetbrains.plugins.ruby.tasks.rake.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of a Rakefile's task tree: a namespace (a group of tasks and namespaces) or a task. The id is the
 * last part of the name ("migrate" of "db:migrate"); a task's full command is its whole name.
 */
public class RakeTask {
  private final String myId;
  private final String myFullCommand;
  private final String myDescription;
  private final boolean myGroup;
  private final List<RakeTask> mySubTasks = new ArrayList<RakeTask>();

  private RakeTask(@NotNull final String id, @Nullable final String fullCommand, @Nullable final String description,
                   final boolean group) {
    myId = id;
    myFullCommand = fullCommand;
    myDescription = description;
    myGroup = group;
  }

  @NotNull
  public static RakeTask createGroup(@NotNull final String id) {
    return new RakeTask(id, null, null, true);
  }

  /**
   * A task named by its full command; an empty description counts as none.
   */
  @NotNull
  public static RakeTask createTask(@NotNull final String fullCommand, @Nullable final String description) {
    final int colon = fullCommand.lastIndexOf(':');
    final String id = colon >= 0 ? fullCommand.substring(colon + 1) : fullCommand;
    return new RakeTask(id, fullCommand, description == null || description.trim().isEmpty() ? null : description.trim(), false);
  }

  @NotNull
  public String getId() {
    return myId;
  }

  /**
   * The name to run the task by; null for a namespace.
   */
  @Nullable
  public String getFullCommand() {
    return myFullCommand;
  }

  @Nullable
  public String getDescription() {
    return myDescription;
  }

  public boolean isDescriptionProvided() {
    return myDescription != null;
  }

  public boolean isGroup() {
    return myGroup;
  }

  @NotNull
  public List<RakeTask> getSubTasks() {
    return Collections.unmodifiableList(mySubTasks);
  }

  @Nullable
  public RakeTask findSubTask(@NotNull final String id, final boolean group) {
    for (RakeTask task : mySubTasks) {
      if (task.myGroup == group && task.myId.equals(id)) return task;
    }
    return null;
  }

  public void addSubTask(@NotNull final RakeTask task) {
    mySubTasks.add(task);
  }

  /**
   * Adds the task under the namespaces its full command names, making the namespaces that are missing.
   */
  public void addTaskByFullCommand(@NotNull final RakeTask task) {
    final String fullCommand = task.getFullCommand();
    assert fullCommand != null;
    final String[] parts = fullCommand.split(":");
    RakeTask parent = this;
    for (int i = 0; i < parts.length - 1; i++) {
      RakeTask namespace = parent.findSubTask(parts[i], true);
      if (namespace == null) {
        namespace = createGroup(parts[i]);
        parent.addSubTask(namespace);
      }
      parent = namespace;
    }
    parent.addSubTask(task);
  }

  @Override
  public String toString() {
    return myFullCommand != null ? myFullCommand : myId;
  }
}
