/*
 * Builds the Swing form of a Rack run configuration and moves values between that form and the
 * configuration. The constructor stacks these pieces from top to bottom: a rackup file chooser, a
 * combo box of server names taken from RackUtil.RackServers, text fields for host, port and
 * browser URL, a JavaScript debugger check box, and the common Ruby parameters panel.
 * resetEditorFrom and applyEditorTo each hand the editor itself to
 * RackRunConfiguration.copyParams, as the target and as the source. They then let the common
 * editor copy its own part, so the getters and setters below are where field text turns into
 * stored values and back.
 */
package org.jetbrains.plugins.ruby.rack.run;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rack.RackUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommonRunParamsEditor;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUIUtil;

/**
 * Editor for the Rack run configuration. It also serves as the params object: copyParams reads and
 * writes the form through the getters and setters below.
 */
public class RackRunConfigurationEditor extends SettingsEditor<RackRunConfiguration> implements RackRunConfigurationParams {
  private final JPanel myContentPane = new JPanel();
  private final TextFieldWithBrowseButton myConfigField;
  private final JComboBox myServerComboBox = new JComboBox();
  private final JTextField myHostField;
  private final JTextField myPortField;
  private final JTextField myBrowserUrlField;
  private final JCheckBox myJavascriptDebuggerCheckBox = new JCheckBox(RBundle.message("run.configuration.rack.javascript.debugger"));
  private final RubyCommonRunParamsEditor commonParamsEditor;

  public RackRunConfigurationEditor(Project project, RackRunConfiguration configuration) {
    // BoxLayout on the Y axis places the components in the order they are added, so the order of
    // the add calls below is the order on screen.
    myContentPane.setLayout(new BoxLayout(myContentPane, BoxLayout.Y_AXIS));
    final Ref<TextFieldWithBrowseButton> configRef = new Ref<TextFieldWithBrowseButton>();
    final LabeledComponent configComponent =
      RunConfigurationUIUtil.createScriptPathComponent(configRef, RBundle.message("run.configuration.rack.config"));
    // The chooser's text field can only be read from the Ref after createScriptPathComponent has
    // filled it.
    myConfigField = configRef.get();
    RunConfigurationUIUtil.addFileChooser(RBundle.message("run.configuration.rack.config"), myConfigField, project);
    myContentPane.add(configComponent);

    // The combo box holds plain server-name strings in enum order; getServer casts the selected
    // item to String, which holds only while strings alone are added.
    for (RackUtil.RackServers server : RackUtil.RackServers.values()) {
      myServerComboBox.addItem(server.getServerName());
    }
    final LabeledComponent<JComboBox> serverComponent = new LabeledComponent<JComboBox>();
    serverComponent.setText(RBundle.message("run.configuration.rack.server"));
    serverComponent.setComponent(myServerComboBox);
    myContentPane.add(serverComponent);

    // One Ref serves all three fields, so each field is read right after the call that made it;
    // moving a get below a later create call would pick up the wrong field.
    final Ref<JTextField> ref = new Ref<JTextField>();
    myContentPane.add(RunConfigurationUIUtil.createTextFieldLabeledComponent(ref, RBundle.message("run.configuration.rack.host")));
    myHostField = ref.get();
    myContentPane.add(RunConfigurationUIUtil.createTextFieldLabeledComponent(ref, RBundle.message("run.configuration.rack.port")));
    myPortField = ref.get();
    myContentPane.add(RunConfigurationUIUtil.createTextFieldLabeledComponent(ref, RBundle.message("run.configuration.rack.browser.url")));
    myBrowserUrlField = ref.get();
    myContentPane.add(myJavascriptDebuggerCheckBox);

    // The common Ruby settings panel is added last, below the Rack fields.
    commonParamsEditor = new RubyCommonRunParamsEditor(configuration);
    myContentPane.add(commonParamsEditor.getMainPanel());
  }

  @Override
  protected void resetEditorFrom(RackRunConfiguration configuration) {
    // The editor is the target here, so copyParams fills the form through the setters below.
    RackRunConfiguration.copyParams(configuration, this);
    commonParamsEditor.resetEditorFrom(configuration);
  }

  @Override
  protected void applyEditorTo(RackRunConfiguration configuration) throws ConfigurationException {
    // copyParams reads through the getters, so stored values are trimmed, the config path uses
    // forward slashes, and an empty browser URL is stored as null.
    RackRunConfiguration.copyParams(this, configuration);
    commonParamsEditor.applyEditorTo(configuration);
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    return myContentPane;
  }

  @Override
  public String getRackupConfig() {
    // On Windows the text " C:\app\config.ru " is stored as "C:/app/config.ru": it is trimmed and
    // its separators are turned into slashes.
    return FileUtil.toSystemIndependentName(myConfigField.getText().trim());
  }

  @Override
  public void setConfig(String rackupConfig) {
    // A null config shows as an empty field; a stored path is displayed with the separators of the
    // current system.
    myConfigField.setText(FileUtil.toSystemDependentName(StringUtil.notNullize(rackupConfig)));
  }

  /**
   * A configuration with no server yet shows the default one.
   */
  @NotNull
  @Override
  public String getServer() {
    final Object server = myServerComboBox.getSelectedItem();
    return server != null ? (String)server : RackRunConfiguration.DEFAULT_SERVER;
  }

  @Override
  public void setServer(@NotNull String server) {
    // An empty name selects the default server. The combo box is not editable, so a name that is
    // not among its items leaves the previous selection unchanged.
    myServerComboBox.setSelectedItem(server.isEmpty() ? RackRunConfiguration.DEFAULT_SERVER : server);
  }

  @NotNull
  @Override
  public String getHost() {
    // Host and port are trimmed when read but not when set, so surrounding spaces in a stored
    // value are dropped on the next apply.
    return myHostField.getText().trim();
  }

  @Override
  public void setHost(String host) {
    myHostField.setText(host);
  }

  @Override
  public String getPort() {
    return myPortField.getText().trim();
  }

  @Override
  public void setPort(String port) {
    myPortField.setText(port);
  }

  /**
   * An empty field means no browser is opened.
   */
  @Override
  public String getBrowserUrl() {
    final String url = myBrowserUrlField.getText().trim();
    // Text made only of spaces also counts as empty, so "   " yields null.
    return url.isEmpty() ? null : url;
  }

  @Override
  public void setBrowserUrl(String url) {
    // Null shows as an empty field, and an empty field reads back as null, so an unset URL
    // survives a reset and apply.
    myBrowserUrlField.setText(StringUtil.notNullize(url));
  }

  @Override
  public boolean isLaunchJavascriptDebugger() {
    return myJavascriptDebuggerCheckBox.isSelected();
  }

  @Override
  public void setLaunchJavascriptDebugger(boolean launchJavascriptDebugger) {
    myJavascriptDebuggerCheckBox.setSelected(launchJavascriptDebugger);
  }
}
