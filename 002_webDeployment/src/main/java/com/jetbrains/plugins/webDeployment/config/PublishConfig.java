package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.util.xmlb.annotations.Attribute;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A project's deployment options: its default server, kept by id and name (the name still shows
 * when the server is gone).
 */
@com.intellij.openapi.components.State(
  name = "PublishConfigData",
  storages = {
    @Storage(file = "$PROJECT_CONFIG_DIR$/deployment.xml")
  }
)
public class PublishConfig implements PersistentStateComponent<PublishConfig.State> {
    private State myState = new State();

    @NotNull
    public static PublishConfig getInstance(@NotNull Project project) {
        return ServiceManager.getService(project, PublishConfig.class);
    }

    @Override
    public State getState() {
        return myState;
    }

    @Override
    public void loadState(State state) {
        myState = state;
    }

    /**
     * Both are null when no default server is set.
     */
    @NotNull
    public Pair<String, String> getDefaultServerIdAndName() {
        return Pair.create(myState.myServerId, myState.myServerName);
    }

    /**
     * Servers were given new names or ids (the keys are them as they were): the default server
     * follows its server.
     */
    public void notifyServersPatched(@NotNull Map<WebServerConfig, WebServerConfig> oldToNew, @NotNull List<WebServerConfig> servers) {
        for (Map.Entry<WebServerConfig, WebServerConfig> entry : oldToNew.entrySet()) {
            if (entry.getKey().getId().equals(myState.myServerId)) {
                myState.myServerId = entry.getValue().getId();
                myState.myServerName = entry.getValue().getName();
                return;
            }
        }
    }

    public static class State {
        @Attribute("serverId") public String myServerId;
        @Attribute("serverName") public String myServerName;
    }
}
