package org.jetbrains.plugins.ruby.rails.run.configuration.server;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.PanelWithAnchor;
import com.intellij.ui.RawCommandLineEditor;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.ExternalRailsSettings;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommonRunParamsEditor;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUIUtil;

public class RailsServerRunConfigurationEditor extends SettingsEditor<RailsServerRunConfiguration>
  implements RailsServerRunConfigurationParams, PanelWithAnchor {

  private JPanel mainPanel;
  private LabeledComponent scriptArgsComponent;
  private LabeledComponent serverTypeComponent;
  LabeledComponent portComponent;
  LabeledComponent ipComponent;
  private LabeledComponent environmentComponent;
  JBCheckBox browserCheckBox;
  JTextField browserUrlField;
  private JPanel commonParamsPanel;
  JCheckBox javascriptDebuggerCheckBox;
  private LabeledComponent<TextFieldWithBrowseButton> dummyAppComponent;
  private TextFieldWithBrowseButton dummyAppField;
  private JTextField ipField;
  JTextField portField;
  JComboBox serverTypeComboBox;
  private JComboBox environmentComboBox;

  private final RubyCommonRunParamsEditor commonParamsEditor;
  private RawCommandLineEditor scriptArgsEditor;
  private JComponent anchor;
  private final Project project;

  public RailsServerRunConfigurationEditor(Project project, RailsServerRunConfiguration runConfiguration) {
    this.project = project;
    $$$setupUI$$$();
    this.commonParamsEditor = new RubyCommonRunParamsEditor(runConfiguration);
    commonParamsPanel.add(commonParamsEditor.getMainPanel(), BorderLayout.CENTER);
    commonParamsEditor.setWorkDirVisible(false);

    bindListeners();
    setAnchor(commonParamsEditor.getAnchor());
  }

  private void bindListeners() {
    browserCheckBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        browserUrlField.setEnabled(browserCheckBox.isSelected());
        javascriptDebuggerCheckBox.setEnabled(browserCheckBox.isSelected());
      }
    });
    portField.getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(DocumentEvent e) {
        updateUrlPort();
      }
    });
    ipField.getDocument().addDocumentListener(new IpFieldDocumentListener(this));

    browserUrlField.setText(buildDefaultUrl());

    serverTypeComboBox.setModel(new DefaultComboBoxModel(ExternalRailsSettings.getRailsServersTypes()));
    environmentComboBox.setModel(new DefaultComboBoxModel(RailsUtil.getAllEnvironments(commonParamsEditor.getModule())));

    serverTypeComboBox.setSelectedItem("Default");
    environmentComboBox.setSelectedItem("development");

    serverTypeComboBox.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          if (RailsServerRunConfiguration.isJrubyServer((String)serverTypeComboBox.getSelectedItem())) {
            ipComponent.setEnabled(false);
            portComponent.setEnabled(true);
          }
          else if (RailsServerRunConfiguration.isTorqueBox((String) serverTypeComboBox.getSelectedItem())) {
            ipComponent.setEnabled(true);
            portComponent.setEnabled(false);
            portField.setText("8080");
          }
          else {
            ipComponent.setEnabled(true);
            portComponent.setEnabled(true);
          }
        }
    });

    commonParamsEditor.addModuleChangedListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        updateDummyAppEnabled();
      }
    });


    updateDummyAppEnabled();
  }

  @SuppressWarnings("deprecation")
  final void updateDummyAppEnabled() {
    RailsApp railsApp = RailsApp.fromModule(commonParamsEditor.getModule());
    dummyAppComponent.setEnabled(railsApp == null || railsApp.isEngine());
  }

  final void updateUrlHost() {
    String urlText = browserUrlField.getText();
    int colonIndex = urlText.lastIndexOf(':');
    if (colonIndex != -1) {
      int schemeEnd = urlText.indexOf("://");
      String scheme = schemeEnd != -1 ? urlText.substring(0, schemeEnd + 3) : "http://";
      urlText = scheme + ipField.getText().trim() + urlText.substring(findHostEnd(urlText));
      browserUrlField.setText(urlText);
    }
  }

  private static int findHostEnd(String urlText) {
    int schemeEnd = urlText.indexOf("://");
    int hostEnd = schemeEnd != -1 ? schemeEnd + 3 : 0;
    while (hostEnd < urlText.length() && urlText.charAt(hostEnd) != ':' && urlText.charAt(hostEnd) != '/') {
      hostEnd++;
    }
    return hostEnd;
  }

  final void updateUrlPort() {
    String urlText = browserUrlField.getText();
    int colonIndex = findHostEnd(urlText);
    if (urlText.indexOf(':') != -1) {
      boolean hasPort = colonIndex < urlText.length() && urlText.charAt(colonIndex) == ':';
      int portEnd = hasPort ? colonIndex + 1 : colonIndex;  // next character after ':'
      while (portEnd < urlText.length() && Character.isDigit(urlText.charAt(portEnd))) {
        portEnd++;
      }
      String urlTextDelta = portEnd < urlText.length() ? urlText.substring(portEnd) : "";
      urlText = urlText.substring(0, colonIndex) + ":" + portField.getText().trim() + urlTextDelta;
      browserUrlField.setText(urlText);
    }
  }

  private String buildDefaultUrl() {
    return "http://" + ipField.getText().trim() + ":" + portField.getText().trim();
  }

  private void createComponents() {
    scriptArgsComponent = createScriptArgsComponent();
    dummyAppComponent   = createDummyAppComponent();
    serverTypeComponent = createServerTypeComponent();
    environmentComponent = createEnvironmentComponent();
    portComponent = createPortComponent();
    ipComponent = createIpComponent();
  }

  private LabeledComponent createIpComponent() {
    ipField = new JTextField();
    LabeledComponent c = new LabeledComponent();
    c.setComponent(ipField);
    c.setText(RBundle.message("run.configuration.server.dialog.ip"));
    c.setLabelLocation(BorderLayout.WEST);

    return c;
  }

  private LabeledComponent createPortComponent() {
    portField = new JTextField();
    portField.addKeyListener(new PortFieldKeyListener(this));

    LabeledComponent c = new LabeledComponent();
    c.setComponent(portField);
    c.setLabelLocation(BorderLayout.WEST);
    c.setText(RBundle.message("run.configuration.server.dialog.port"));

    return c;
  }
  
  private LabeledComponent createServerTypeComponent() {
    serverTypeComboBox = new ComboBox();
    serverTypeComboBox.setRenderer(new ServerTypeRenderer(this));

    LabeledComponent c = new LabeledComponent();
    c.setComponent(serverTypeComboBox);
    c.setText(RBundle.message("run.configuration.server.dialog.server"));
    c.setLabelLocation(BorderLayout.WEST);
    return c;
  }

  private LabeledComponent createEnvironmentComponent() {
    environmentComboBox = new ComboBox();

    LabeledComponent c = new LabeledComponent();
    c.setComponent(environmentComboBox);
    c.setText(RBundle.message("run.configuration.server.dialog.environment"));

    return c;    
  }

  protected LabeledComponent createScriptArgsComponent() {
    String title = RBundle.message("run.configuration.messages.edit.script.args");
    String label = RBundle.message("run.configuration.server.args");
    final Ref<RawCommandLineEditor> scriptArgsField = new Ref<RawCommandLineEditor>();
    LabeledComponent component = RunConfigurationUIUtil.createRawEditorComponent(scriptArgsField, title, label);
    scriptArgsEditor = scriptArgsField.get();
    return component;
  }

  protected LabeledComponent<TextFieldWithBrowseButton> createDummyAppComponent() {
    String title = RBundle.message("run.configuration.messages.select.working.dir");
    dummyAppField = new TextFieldWithBrowseButton();
    RunConfigurationUIUtil.addFolderChooser(title, dummyAppField, project);
    return LabeledComponent.create(dummyAppField, RBundle.message("run.configuration.server.dialog.dummy.app"));
  }

  @Override
  @NotNull
  public String getIPAddr() {
    return ipField.getText().trim();
  }

  @Override
  public void setIPAddr(String addr) {
    ipField.setText(addr);
  }

  @Override
  public String getPort() {
    return portField.getText().trim();
  }

  @Override
  public void setPort(String port) {
    portField.setText(port);
  }
  
  @Override
  @NotNull
  public String getServerType() {
    return (String) serverTypeComboBox.getSelectedItem();
  }

  @Override
  public void setServerType(@NotNull String type) {
    serverTypeComboBox.setSelectedItem(type);
  }

  @Override
  public void setRailsEnvironmentType(@NotNull String type) {
    environmentComboBox.setSelectedItem(type);
  }
  
  @Override
  @Nullable
  public String getBrowserUrl() {
    return browserCheckBox.isSelected() ? browserUrlField.getText() : null;
  }

  @Override
  public void setBrowserUrl(String url) {
    if (url != null) {
      browserCheckBox.setSelected(true);
      browserUrlField.setText(url);

      javascriptDebuggerCheckBox.setEnabled(true);
    }
    else {
      browserCheckBox.setSelected(false);
      browserUrlField.setText(buildDefaultUrl());

      javascriptDebuggerCheckBox.setEnabled(false);
    }
    
    browserUrlField.setEnabled(browserCheckBox.isSelected());
  }

  @Override
  public boolean isLaunchJavascriptDebugger() {
    if (!javascriptDebuggerCheckBox.isEnabled()) {
      return false;
    }
    return javascriptDebuggerCheckBox.isSelected();
  }

  @Override
  public void setLaunchJavascriptDebugger(boolean launchJavascriptDebugger) {
    javascriptDebuggerCheckBox.setSelected(launchJavascriptDebugger);
  }

  @Override
  public String getDummyAppLocation() {
    return FileUtil.toSystemIndependentName(dummyAppField.getText().trim());
  }

  @Override
  public void setDummyAppLocation(String appDir) {
    dummyAppField.setText(appDir);
  }

  @Override
  @NotNull
  public String getRailsEnvironmentType() {
    return (String) environmentComboBox.getSelectedItem();    
  }

  @Override
  public String getScriptArgs() {
    return scriptArgsEditor.getText().trim();
  }

  @Override
  public void setScriptArgs(String args) {
    scriptArgsEditor.setText(args);
  }

  public JComponent getPanel() {
    return mainPanel;
  }

  @Override
  public void resetEditorFrom(RailsServerRunConfiguration configuration) {
    RailsServerRunConfiguration.copyParams(configuration, this);
    commonParamsEditor.resetEditorFrom(configuration);
  }

  @Override
  public void applyEditorTo(RailsServerRunConfiguration configuration) {
    RailsServerRunConfiguration.copyParams(this, configuration);
    commonParamsEditor.applyEditorTo(configuration);
  }

  @NotNull
  protected JComponent createEditor() {
    return mainPanel;
  }

  public JComponent getAnchor() {
    return anchor;
  }

  public void setAnchor(JComponent anchor) {
    this.anchor = anchor;
    ipComponent.setAnchor(anchor);
    portComponent.setAnchor(anchor);
    dummyAppComponent.setAnchor(anchor);
    environmentComponent.setAnchor(anchor);
    serverTypeComponent.setAnchor(anchor);
    scriptArgsComponent.setAnchor(anchor);
    browserCheckBox.setAnchor(anchor);
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method OR call it in your code!
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    createComponents();
    mainPanel = new JPanel();
    mainPanel.setLayout(new GridLayoutManager(11, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final JComponent component1 = scriptArgsComponent;
    ((LabeledComponent)component1).setLabelLocation("West");
    ((LabeledComponent)component1).setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("run.configuration.server.args"));
    mainPanel.add(component1, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final JComponent component2 = serverTypeComponent;
    ((LabeledComponent)component2).setLabelLocation("West");
    ((LabeledComponent)component2).setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("run.configuration.server.dialog.server"));
    mainPanel.add(component2, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final JComponent component3 = ipComponent;
    ((LabeledComponent)component3).setLabelLocation("West");
    ((LabeledComponent)component3).setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("run.configuration.server.dialog.ip"));
    mainPanel.add(component3, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final JComponent component4 = environmentComponent;
    ((LabeledComponent)component4).setLabelLocation("West");
    ((LabeledComponent)component4).setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("run.configuration.server.dialog.environment"));
    mainPanel.add(component4, new GridConstraints(4, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    browserCheckBox = new JBCheckBox();
    browserCheckBox.setText("Run browser");
    mainPanel.add(browserCheckBox, new GridConstraints(7, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JComponent component5 = portComponent;
    ((LabeledComponent)component5).setLabelLocation("West");
    ((LabeledComponent)component5).setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("run.configuration.server.dialog.port"));
    mainPanel.add(component5, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    javascriptDebuggerCheckBox = new JCheckBox();
    javascriptDebuggerCheckBox.setMargin(new Insets(0, 0, 0, 1));
    javascriptDebuggerCheckBox.setText("Start JavaScript debugger automatically when debugging");
    mainPanel.add(javascriptDebuggerCheckBox, new GridConstraints(8, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    browserUrlField = new JTextField();
    browserUrlField.setEnabled(false);
    mainPanel.add(browserUrlField, new GridConstraints(7, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
    final JSeparator separator1 = new JSeparator();
    mainPanel.add(separator1, new GridConstraints(9, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    commonParamsPanel = new JPanel();
    commonParamsPanel.setLayout(new BorderLayout(0, 0));
    mainPanel.add(commonParamsPanel, new GridConstraints(10, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final JSeparator separator2 = new JSeparator();
    mainPanel.add(separator2, new GridConstraints(6, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JComponent component6 = dummyAppComponent;
    ((LabeledComponent)component6).setLabelLocation("West");
    ((LabeledComponent)component6).setText(ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("run.configuration.server.dialog.dummy.app"));
    mainPanel.add(component6, new GridConstraints(5, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    new ButtonGroup();
    new ButtonGroup();
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return mainPanel;
  }

}
