package com.jetbrains.plugins.webDeployment;

import com.intellij.util.messages.Topic;

/**
 * Message bus topics of web deployment.
 */
public interface WebDeploymentTopics {
  /**
   * Published on the application's bus when the server list changes.
   */
  Topic<DeploymentConfigListener> DEPLOYMENT_CONFIG = new Topic<>("web deployment config", DeploymentConfigListener.class);

  interface DeploymentConfigListener {
    void deploymentConfigChanged();
  }
}
