/*
 * Static helpers for a Rails project wizard turn a combo box with a browse button into an editable
 * picker of Ruby template files, and load a list of JavaScript library names.
 * customizeTemplateSelector wires a file-chooser dialog and an action listener so that a picked or
 * typed value is pushed to the top of the list. It then fills the list from application-wide
 * settings. saveTemplateSettings later writes the selection first and the other list entries after
 * it back to those settings. A nested interface lets a component receive a Rails version string.
 */
package org.jetbrains.plugins.ruby.rails.facet.ui;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.NullableComputable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.ui.ComboboxWithBrowseButton;
import com.intellij.util.ArrayUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.MutableComboBoxModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.facet.RailsApplicationSettings;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;

public class RailsUIUtil {

  private RailsUIUtil() {}

  public static void customizeTemplateSelector(final ComboboxWithBrowseButton templateSelector) {
    final JComboBox comboBox = templateSelector.getComboBox();
    // Editable so a template path can be typed as well as browsed; typed values reach the model
    // through the action listener added below.
    comboBox.setEditable(true);

    FileChooserDescriptor fileChooserDescriptor = FileChooserDescriptorFactory.createSingleFileDescriptor(RubyFileType.RUBY);
    templateSelector.addBrowseFolderListener(RBundle.message("module.rails.generateapp.template.select"),
                                             RBundle.message("module.rails.generateapp.template.description"),
                                             null,
                                             fileChooserDescriptor,
                                             new TextComponentAccessor() {
                                               // The accessor lets the browse dialog read and write
                                               // the combo's selected item instead of a text field;
                                               // a null selection reads as an empty string.
                                               public String getText(JComboBox component) {
                                                 final String item = (String)component.getSelectedItem();
                                                 return item != null ? item : "";
                                               }

                                               // A chosen file both becomes the selection and is
                                               // added to the list, so it is still there when
                                               // saveTemplateSettings runs.
                                               public void setText(JComboBox component, @NotNull String text) {
                                                 component.setSelectedItem(text);
                                                 addSelectedTemplateToModel(component);
                                               }

                                               // The overloads taking Component cast to JComboBox
                                               // and delegate to the versions above.
                                               public void setText(Component component, @NotNull String text) {
                                                 setText((JComboBox)component, text);
                                               }

                                               public String getText(Component component) {
                                                 return getText((JComboBox)component);
                                               }
                                             });
    comboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addSelectedTemplateToModel(comboBox);
      }
    });

    // Runs after the listeners are attached; it swaps in a new model built from stored settings
    // and selects its first entry, or an empty string if none are stored.
    initTemplateSelector(templateSelector);
  }

  private static void initTemplateSelector(final ComboboxWithBrowseButton templateSelector) {
    final String[] storedTemplates = RailsApplicationSettings.getInstance().wizardRailsFacetTemplates;
    // DefaultComboBoxModel is mutable, which addSelectedTemplateToModel relies on when it casts
    // the model to MutableComboBoxModel.
    templateSelector.getComboBox().setModel(new DefaultComboBoxModel(storedTemplates));
    templateSelector.getComboBox().setSelectedItem(storedTemplates.length > 0 ? storedTemplates[0] : "");
  }

  /**
   * Inserts the current selection at index 0 unless it is null, already in the model (compared
   * with equals), or the not-supported message text. For example, model [a, b] and typed c gives
   * [c, a, b], while selecting a again leaves it unchanged.
   */
  private static void addSelectedTemplateToModel(final JComboBox component) {
    final MutableComboBoxModel model = (MutableComboBoxModel)component.getModel();
    final String newItem = (String)component.getSelectedItem();
    if (newItem != null) {
      for (int i = 0; i < model.getSize(); i++) {
        if (newItem.equals(model.getElementAt(i))) return;
      }
    }

    if (isSupportedTemplate(newItem)) {
      model.insertElementAt(newItem, 0);
    }
  }

  private static boolean isSupportedTemplate(final String template) {
    return template != null && !isNotSupportedTemplateString(template);
  }

  /**
   * Matches the localized "template not supported" message exactly, so that text is never added to
   * the list or saved as a template.
   */
  public static boolean isNotSupportedTemplateString(String template) {
    return Comparing.strEqual(RBundle.message("module.rails.generateapp.template.not.supported"), template);
  }


  /**
   * The selected item of an editable combo may not be in the model, so it is saved first, followed
   * by model entries in order, skipping nulls, the unsupported message and duplicates. For
   * example, model [a, b, c] with b selected saves [b, a, c].
   */
  public static void saveTemplateSettings(final ComboboxWithBrowseButton templateSelector) {
    final JComboBox comboBox = templateSelector.getComboBox();
    final RailsApplicationSettings applicationSettings = RailsApplicationSettings.getInstance();
    final ComboBoxModel model = comboBox.getModel();

    final Collection<String> newItems = new ArrayList<String>();
    final String selectedItem = (String)comboBox.getSelectedItem();

    if (isSupportedTemplate(selectedItem)) {
      if (!newItems.contains(selectedItem)) {
        newItems.add(selectedItem);
      }
    }

    for (int i = 0; i < model.getSize(); i++) {
      final String item = (String)model.getElementAt(i);

      if (isSupportedTemplate(item)) {
        if (!newItems.contains(item)) {
          newItems.add(item);
        }
      }
    }

    // Replaces the stored array as a whole; the next initTemplateSelector call reads it back as
    // the initial list.
    applicationSettings.wizardRailsFacetTemplates = ArrayUtil.toStringArray(newItems);

  }

  /**
   * Reads one library name per line from a bundled data file, converting line separators before
   * splitting on "\n". If no path is found or loading throws IOException, jQuery and Prototype are
   * used instead. "Skip" is always appended last.
   */
  public static List<String> getKnownJavaScriptLibraries() {
    final List<String> result = new ArrayList<String>();

    final String libs_file_path = RubyUtil.getScriptFullPath("rb/gems/javascript_libraries.txt");
    if (libs_file_path != null) {
      // refreshAndFindFileByUrl refreshes the virtual file system, so it is run inside a write
      // action.
      final VirtualFile libsFile = ApplicationManager.getApplication().runWriteAction(new NullableComputable<VirtualFile>() {
        public VirtualFile compute() {
          return VirtualFileManager.getInstance().refreshAndFindFileByUrl(VfsUtilCore.pathToUrl(libs_file_path));
        }
      });

      try {
        Collections.addAll(result, StringUtil.convertLineSeparators(VfsUtilCore.loadText(libsFile)).split("\n"));
      }
      catch (IOException ignore) {
      }
    }

    if (result.isEmpty()) {
      result.add("jQuery");
      result.add("Prototype");
    }

    result.add("Skip");
    return result;
  }


  /**
   * Implemented by UI parts that take a Rails version string, which may be null, and can report
   * whether they are closed.
   */
  public interface RailsVersionComponent {
    boolean  isClosed();

    void setRailsVersion(@Nullable String firstActiveVersionString);
  }
}
