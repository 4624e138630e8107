/*
 * Keeps a Swing list model as a working copy of the caller's folder list. The constructor builds
 * an add/remove panel and fills the model through reset. The buttons edit only the model, and
 * apply copies the model back into the same list object the caller passed in. isModified compares
 * the model's contents, in order, with that list. reset discards edits that were never applied.
 */
package org.jetbrains.plugins.ruby.i18n.config;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jetbrains.plugins.ruby.RBundle;

/**
 * Edits the list of a module's i18n folders (absolute paths): the list is changed in place on apply.
 */
public class I18nFoldersChooserPanel {
  /**
   * Owned by the caller and never replaced: apply changes its contents, so whoever passed it in
   * sees the new folders.
   */
  private final List<String> folders;
  private final Project project;
  private final DefaultListModel model = new DefaultListModel();
  private final JList list = new JList(model);
  private final JPanel contentPane = new JPanel(new BorderLayout());

  public I18nFoldersChooserPanel(List<String> folders, Project project) {
    this.folders = folders;
    this.project = project;

    final JButton addButton = new JButton(RBundle.message("module.settings.dialog.i18n.folders.add"));
    addButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        final VirtualFile baseDir = I18nFoldersChooserPanel.this.project.getBaseDir();
        // With no project base dir, a null start path makes the chooser open at the user's default
        // directory.
        final JFileChooser chooser = new JFileChooser(baseDir != null ? baseDir.getPath() : null);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Cancelling the dialog leaves the model untouched.
        if (chooser.showOpenDialog(contentPane) == JFileChooser.APPROVE_OPTION) {
          addFolder(chooser.getSelectedFile().getPath());
        }
      }
    });
    final JButton removeButton = new JButton(RBundle.message("module.settings.dialog.i18n.folders.remove"));
    removeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Several selected rows can be removed at once; each is removed by value, taking out the
        // first equal entry in the model.
        for (Object value : list.getSelectedValues()) {
          model.removeElement(value);
        }
      }
    });

    final JPanel buttons = new JPanel(new GridLayout(0, 1));
    buttons.add(addButton);
    buttons.add(removeButton);
    final JPanel east = new JPanel(new BorderLayout());
    east.add(buttons, BorderLayout.NORTH);
    contentPane.add(new JScrollPane(list), BorderLayout.CENTER);
    contentPane.add(east, BorderLayout.EAST);
    // Runs after the components are built, so the list shows the caller's folders from the start.
    reset();
  }

  public JComponent getContentPane() {
    return contentPane;
  }

  /**
   * A folder already in the list is not added twice.
   */
  public void addFolder(String path) {
    if (!model.contains(path)) {
      model.addElement(path);
    }
  }

  public boolean isModified() {
    // List.equals compares element by element in order, e.g. model [a, b] against folders [b, a]
    // counts as modified.
    return !getListedFolders().equals(folders);
  }

  public void apply() {
    // Replaces the contents rather than the reference, so the final field and the caller's list
    // stay the same object.
    final List<String> listed = getListedFolders();
    folders.clear();
    folders.addAll(listed);
  }

  public void reset() {
    // Clearing first drops any unapplied additions or removals.
    model.clear();
    for (String folder : folders) {
      model.addElement(folder);
    }
  }

  private List<String> getListedFolders() {
    final List<String> result = new ArrayList<String>();
    // The casts hold because only addFolder and reset add to the model, both with path strings.
    for (Object folder : Collections.list(model.elements())) {
      result.add((String)folder);
    }
    return result;
  }
}
