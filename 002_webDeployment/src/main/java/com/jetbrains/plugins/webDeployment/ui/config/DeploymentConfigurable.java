/*
 * Builds a read-only view of the project's deployment servers: a list on the left whose selection
 * fills two text pages on the right, one with the server's name, URL and root folder and one with
 * its path mappings. The constructor copies the servers into the list model once, so later changes
 * in the config manager do not appear in an open view. select picks a server and a page. show also
 * falls back to the first server, then opens the view in a DialogWrapper unless the environment is
 * headless.
 */
package com.jetbrains.plugins.webDeployment.ui.config;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The deployment settings: the servers on the left; on the right the selected server's
 * connection (page 0) and mappings (page 1).
 */
public class DeploymentConfigurable {
  private final JList<WebServerConfig> myServers;
  private final JTextArea myConnection = new JTextArea();
  private final JTextArea myMappings = new JTextArea();
  private final JTabbedPane myPages = new JTabbedPane();
  private final JSplitPane myComponent;

  public DeploymentConfigurable(@NotNull Project project) {
    final DefaultListModel<WebServerConfig> model = new DefaultListModel<>();
    // Each server is copied into the model in the order getServers returns them.
    for (WebServerConfig server : WebServersConfigManager.getInstance(project).getServers(false)) {
      model.addElement(server);
    }
    myServers = new JList<>(model);
    // Every selection change, including a cleared selection (null), rewrites both pages through
    // showServer.
    myServers.addListSelectionListener(e -> showServer(myServers.getSelectedValue()));
    myConnection.setEditable(false);
    myMappings.setEditable(false);
    myPages.addTab(WDBundle.message("deployment.config.connection.tab"), new JScrollPane(myConnection));
    myPages.addTab(WDBundle.message("deployment.config.mappings.tab"), new JScrollPane(myMappings));
    myComponent = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(myServers), myPages);
  }

  private void showServer(@Nullable WebServerConfig server) {
    // A null server gives empty pages. String.valueOf turns a null URL or root folder into the
    // text "null" instead of failing.
    myConnection.setText(server == null ? "" : WDBundle.message("deployment.config.connection.text", server.getName(),
                                                                String.valueOf(server.getUrl()), String.valueOf(server.getRootFolder())));
    final StringBuilder mappings = new StringBuilder();
    if (server != null) {
      for (DeploymentPathMapping mapping : server.getMappings()) {
        // Writes one line per mapping in the server's order, e.g. "/home/p -> /site".
        mappings.append(mapping.getLocalPath()).append(" -> ").append(mapping.getDeployPath()).append('\n');
      }
    }
    myMappings.setText(mappings.toString());
  }

  @NotNull
  public JComponent getComponent() {
    return myComponent;
  }

  /**
   * Selects the server (when it is listed) and the page.
   */
  public void select(@Nullable String serverId, int page) {
    // Compares every entry against serverId. A null or unlisted id leaves the selection as it was,
    // and if ids repeat, the last match wins. setSelectedIndex fires the listener, which refreshes
    // the pages.
    for (int i = 0; i < myServers.getModel().getSize(); i++) {
      if (myServers.getModel().getElementAt(i).getId().equals(serverId)) {
        myServers.setSelectedIndex(i);
      }
    }
    // page goes straight to JTabbedPane: 0 is connection, 1 is mappings, -1 clears the choice, and
    // any other value throws IndexOutOfBoundsException.
    myPages.setSelectedIndex(page);
  }

  /**
   * Opens the settings on the page, with the default server selected when selectDefaultServer is
   * true (else the first one). Without a display nothing is shown.
   */
  public static void show(@Nullable Component parent, boolean selectDefaultServer, @NotNull Project project, int page) {
    final DeploymentConfigurable configurable = new DeploymentConfigurable(project);
    // With selectDefaultServer false the id is null, so select only switches the page.
    final String id = selectDefaultServer ? PublishConfig.getInstance(project).getDefaultServerIdAndName().first : null;
    configurable.select(id, page);
    // Covers both a false flag and a default id that names no listed server: the first server is
    // shown. An empty list stays unselected and its pages stay empty.
    if (configurable.myServers.isSelectionEmpty() && configurable.myServers.getModel().getSize() > 0) {
      configurable.myServers.setSelectedIndex(0);
    }
    // The view is built and filled before this check, so in headless mode the work is done but no
    // dialog appears.
    if (GraphicsEnvironment.isHeadless()) {
      return;
    }
    final DialogWrapper dialog = new DialogWrapper(project) {
      {
        setTitle(WDBundle.message("deployment.config.title"));
        // init builds the dialog's content through createCenterPanel, which returns the view
        // captured from the enclosing method, so it runs after the title is set.
        init();
      }

      @Override
      protected JComponent createCenterPanel() {
        return configurable.getComponent();
      }
    };
    dialog.show();
  }
}
