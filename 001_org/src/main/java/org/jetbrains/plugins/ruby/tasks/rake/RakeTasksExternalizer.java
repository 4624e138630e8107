/*
 * Saves the rake task tree found for a Rakefile folder as XML under the IDE's system folder and
 * loads it back. The file name joins the folder's last name with the hex hash of its full path.
 * The root element records the full path, so a tree saved for another folder that maps to the same
 * file is treated as no saved tree. Groups become group elements holding their children in order,
 * and tasks become task elements with a command and an optional description. Load failures return
 * null; save failures throw.
 */
package org.jetbrains.plugins.ruby.tasks.rake;

import com.intellij.openapi.application.PathManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeTask;

/**
 * Keeps the task tree of each Rakefile folder between starts, in an XML file of the IDE's system folder
 * named after the folder.
 */
public class RakeTasksExternalizer {
  @NonNls private static final String RAKE_TASKS_FOLDER = "rake_tasks";
  @NonNls private static final String ROOT = "rake-tasks";
  @NonNls private static final String HOME = "home";
  @NonNls private static final String GROUP = "group";
  @NonNls private static final String TASK = "task";
  @NonNls private static final String ID = "id";
  @NonNls private static final String COMMAND = "command";
  @NonNls private static final String DESCRIPTION = "description";

  /**
   * The tree saved for the folder; null if none was saved or the file can't be read.
   */
  @Nullable
  public RakeTask loadRakeTasksTree(@NotNull final String rakeHome) {
    final File file = getTasksFile(rakeHome);
    if (!file.isFile()) return null;
    try {
      final Element root = new SAXBuilder().build(file).getRootElement();
      // Two folders with the same last name and path hash share one file; comparing the stored
      // path rejects the other folder's tree.
      if (!rakeHome.equals(root.getAttributeValue(HOME))) return null;
      final Element group = root.getChild(GROUP);
      // The root holds the single top group that saveRakeTasksTree writes.
      return group != null ? readTask(group) : null;
    }
    catch (JDOMException e) {
      return null;
    }
    catch (IOException e) {
      return null;
    }
  }

  public void saveRakeTasksTree(@NotNull final String rakeHome, @NotNull final RakeTask tree) throws IOException {
    final File file = getTasksFile(rakeHome);
    // mkdirs also creates missing parents; the save fails only when the folder still does not
    // exist afterwards.
    if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
      throw new IOException("Cannot create " + file.getParent());
    }
    final Element root = new Element(ROOT).setAttribute(HOME, rakeHome);
    root.addContent(writeTask(tree));
    // The stream is closed in finally even when writing fails. That can leave a partial file, and
    // a file that does not parse loads as null.
    final OutputStream out = new FileOutputStream(file);
    try {
      new XMLOutputter().output(new Document(root), out);
    }
    finally {
      out.close();
    }
  }

  @NotNull
  private static File getTasksFile(@NotNull final String rakeHome) {
    // For "/home/u/app" the name is "app_" plus the hex of the path's hashCode plus ".xml"; a
    // negative hash prints as eight hex digits because toHexString treats the value as unsigned.
    final String name = new File(rakeHome).getName() + "_" + Integer.toHexString(rakeHome.hashCode()) + ".xml";
    return new File(new File(PathManager.getSystemPath(), RAKE_TASKS_FOLDER), name);
  }

  @NotNull
  private static Element writeTask(@NotNull final RakeTask task) {
    // A leaf task keeps only its full command and its description.
    if (!task.isGroup()) {
      final Element element = new Element(TASK).setAttribute(COMMAND, task.getFullCommand());
      // The attribute is left out when the description is null, so reading it back gives null
      // again.
      if (task.getDescription() != null) element.setAttribute(DESCRIPTION, task.getDescription());
      return element;
    }
    // A group keeps its id and writes its subtasks recursively, in their order.
    final Element element = new Element(GROUP).setAttribute(ID, task.getId());
    for (RakeTask subTask : task.getSubTasks()) {
      element.addContent(writeTask(subTask));
    }
    return element;
  }

  @NotNull
  private static RakeTask readTask(@NotNull final Element element) {
    // Any element not named task is read as a group, and each child element is read recursively in
    // document order.
    if (TASK.equals(element.getName())) {
      return RakeTask.createTask(element.getAttributeValue(COMMAND), element.getAttributeValue(DESCRIPTION));
    }
    final RakeTask group = RakeTask.createGroup(element.getAttributeValue(ID));
    for (Object child : element.getChildren()) {
      group.addSubTask(readTask((Element)child));
    }
    return group;
  }
}
