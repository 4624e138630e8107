/*
 * Static helpers build the labeled Swing controls used by Ruby run configuration editors, attach
 * file and folder browse dialogs, and fill in defaults for a configuration. Each method that takes
 * a Ref stores the newly created inner control in it, so the caller keeps a direct handle for
 * reading and writing values while the returned LabeledComponent wrapper goes into a layout. Other
 * methods pick a default working directory, borrow an SDK from the first Ruby-enabled module, and
 * place parameter editors in the center of a caller's panel.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.RawCommandLineEditor;

import java.awt.BorderLayout;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class RunConfigurationUIUtil {
  private RunConfigurationUIUtil() {}

  /**
   * The editor goes into the Ref before it is wrapped; the returned component only carries the
   * caption, and the dialog caption titles the editor's expanded multi-line dialog.
   */
  public static LabeledComponent<RawCommandLineEditor> createRawEditorComponent(final Ref<RawCommandLineEditor> ref, String dialogCaption, String componentCaption) {
    final RawCommandLineEditor editor = new RawCommandLineEditor();
    ref.set(editor);
    editor.setDialogCaption(dialogCaption);
    final LabeledComponent<RawCommandLineEditor> component = new LabeledComponent<RawCommandLineEditor>();
    component.setComponent(editor);
    component.setText(componentCaption);
    return component;
  }

  /**
   * Passes a null tooltip, so the wrapper keeps whatever tooltip it had by default.
   */
  public static LabeledComponent createTextFieldLabeledComponent(final Ref<JTextField> ref, String componentCaption) {
    return createTextFieldLabeledComponent(ref, componentCaption, null);
  }

  public static LabeledComponent createTextFieldLabeledComponent(final Ref<JTextField> ref, String componentCaption, @Nullable String componentTooltip) {
    final JTextField field = new JTextField();
    ref.set(field);
    final LabeledComponent component = new LabeledComponent();
    component.setComponent(field);
    component.setText(componentCaption);
    // Only a non-null tooltip is applied; an empty string would still be set.
    if (componentTooltip != null) {
      component.setToolTipText(componentTooltip);
    }
    return component;
  }

  public static LabeledComponent<TextFieldWithBrowseButton> createScriptPathComponent(final Ref<TextFieldWithBrowseButton> ref, String componentCaption) {
    final TextFieldWithBrowseButton field = new TextFieldWithBrowseButton();
    ref.set(field);
    final LabeledComponent<TextFieldWithBrowseButton> component = new LabeledComponent<TextFieldWithBrowseButton>();
    component.setComponent(field);
    component.setText(componentCaption);
    return component;
  }

  /**
   * Same shape as the script path component, but the caption comes fixed from the resource bundle.
   */
  public static LabeledComponent createTestFolderComponent(final Ref<TextFieldWithBrowseButton> ref) {
    final TextFieldWithBrowseButton field = new TextFieldWithBrowseButton();
    ref.set(field);
    final LabeledComponent component = new LabeledComponent();
    component.setComponent(field);
    component.setText(RBundle.message("run.configuration.messages.folder.path"));
    return component;
  }

  /**
   * @return file chooser descriptor used
   */
  public static FileChooserDescriptor addFolderChooser(final @NotNull String title, final @NotNull TextFieldWithBrowseButton textField, final Project project) {
    // Allows picking exactly one folder. The same descriptor passed to the browse listener is
    // returned to the caller.
    final FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor();
    descriptor.setTitle(title);
    textField.addBrowseFolderListener(title, null, project, descriptor);
    return descriptor;
  }

  /**
   * @return file chooser descriptor used
   */
  public static FileChooserDescriptor addFileChooser(final String title, final TextFieldWithBrowseButton textField, final Project project) {
    // Allows picking exactly one file, with jar files excluded.
    final FileChooserDescriptor descriptor =  FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor();
    descriptor.setTitle(title);
    textField.addBrowseFolderListener(title, null, project, descriptor);
    return descriptor;
  }

  /**
   * Same as createRawEditorComponent with both captions taken from the resource bundle.
   */
  public static LabeledComponent createRunnerOptionsComponent(final Ref<RawCommandLineEditor> ref) {
    final RawCommandLineEditor editor = new RawCommandLineEditor();
    ref.set(editor);
    editor.setDialogCaption(RBundle.message("run.configuration.messages.edit.runner.options"));
    final LabeledComponent<RawCommandLineEditor> component = new LabeledComponent<RawCommandLineEditor>();
    component.setComponent(editor);
    component.setText(RBundle.message("run.configuration.messages.runner.options"));
    return component;
  }

  /**
   * Fills in the working directory only when the user left it blank or whitespace. Candidates, in
   * order: the Rails app home for Rails modules, then the parent of the nearest "spec" ancestor,
   * then the script's own directory. Example: for /proj/spec/models/a_spec.rb with /proj in
   * content, the walk reaches "spec" and /proj is used.
   */
  public static void setWorkingDirectoryIfNotDefinedByUser(final VirtualFile script, final AbstractRubyRunConfiguration configuration, final Module module) {
    String workingDir;
    if (!StringUtil.isEmptyOrSpaces(configuration.getWorkingDirectory())) return;

    // Initialize default WD value with rails app home or parent of "spec" ancestor
    if (RailsFacetUtil.hasRailsSupport(module)) {
      workingDir = RailsFacetUtil.getRailsAppHomeDirPath(module);
    } else {
      final String parentOfSpecDirAncestor = findParentOfAncestorOf(script, "spec", module);
      if (parentOfSpecDirAncestor != null) workingDir = parentOfSpecDirAncestor;
      else {
        // A directory script is its own working directory; a file with no parent yields null.
        final VirtualFile virtualFile = script.isDirectory() ? script : script.getParent();
        workingDir = virtualFile != null ? virtualFile.getPath() : null;
      }
    }

    // A null candidate leaves the configuration untouched, so the Rails branch can also leave it
    // unset.
    if (workingDir != null) configuration.setWorkingDirectory(workingDir);
  }

  /**
   * Walks up from <code>file</code> while staying in content, finds the first directory
   * named <code>ancestorName</code> and returns the path of its parent if that parent is in content.
   */
  @Nullable
  private static String findParentOfAncestorOf(final @NotNull VirtualFile file, @NotNull final String ancestorName,
                                               final @NotNull Module module) {
    // Content membership from the project file index bounds the upward search.
    final ProjectFileIndex fileIndex = ProjectRootManager.getInstance(module.getProject()).getFileIndex();

    VirtualFile curFile = file;
    VirtualFile fileWithName = null;
    // The start file itself is checked too, so a directory named "spec" matches immediately. The
    // walk stops at the first file outside content, so a "spec" directory above the content root
    // is never reached.
    while (curFile != null && fileIndex.isInContent(curFile)) {
      if (curFile.isDirectory() && ancestorName.equals(curFile.getName())) {
        fileWithName = curFile;
        break;
      }
      curFile = curFile.getParent();
    }

    if (fileWithName != null) {
      final VirtualFile parent = fileWithName.getParent();
      // If "spec" is itself a content root whose parent lies outside content, null is returned and
      // the caller falls back to the script's directory.
      if (parent != null && fileIndex.isInContent(parent)) {
        return parent.getPath();
      }
    }

    return null;
  }

  /**
   * Uses the SDK of the first module in the returned array; the result reports only whether any
   * Ruby module existed, not whether an SDK was found.
   */
  public static boolean findAlternativeSdkInProject(final Project project, final AbstractRubyRunConfigurationParams params) {
    final Module[] modules = RModuleUtil.getInstance().getAllModulesWithRubySupport(project);
    if (modules.length > 0) {
      params.setAlternativeSdk(RModuleUtil.getInstance().findRubySdkForModule(modules[0]));
      return true;
    } else {
      return false;
    }
  }

  public static GemRunnerBasedParamsEditor createGemRunnerBasedParamsEditor(final @NotNull JPanel panel,
                                                                            final @NotNull List<String> gemNameList,
                                                                            final @Nullable Map<String, GemRunnerBasedParamsEditor.Filter> utilsForGemsEditors,
                                                                            final @NotNull RubyCommonRunParamsEditor commonEditor) {
    GemRunnerBasedParamsEditor editor = new GemRunnerBasedParamsEditor(gemNameList, utilsForGemsEditors, commonEditor);
    // The editor's panel goes into the CENTER region, so the given panel is expected to use
    // BorderLayout.
    panel.add(editor.getMainPanel(), BorderLayout.CENTER);
    return editor;
  }

  public static RubyCommonRunParamsEditor createRubyCommonRunParamsEditor(final @NotNull AbstractRubyRunConfiguration configuration, final @NotNull String gemName,
                                                                          final @NotNull JPanel commonOptionsPanel) {
    RubyCommonRunParamsEditor editor;
    editor = new RubyCommonRunParamsEditor(configuration);
    // The gem name is set before the editor's panel is added to the options panel.
    editor.setGemName(gemName);
    commonOptionsPanel.add(editor.getMainPanel(), BorderLayout.CENTER);
    return editor;
  }
}
