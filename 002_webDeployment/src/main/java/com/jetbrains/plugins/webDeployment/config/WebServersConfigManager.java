package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.jetbrains.plugins.webDeployment.config.sftp.SftpAdvancedOptions;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The deployment servers a project sees: its own (project level) and the application's.
 */
public abstract class WebServersConfigManager {
    @NotNull
    public static WebServersConfigManager getInstance(@NotNull Project project) {
        return ServiceManager.getService(project, WebServersConfigManager.class);
    }

    /**
     * Project-level servers first, then the application's.
     */
    public abstract List<WebServerConfig> getServers(boolean onlyWithTransfer);

    public abstract void setServers(List<WebServerConfig> servers);

    @NotNull
    public abstract SftpAdvancedOptions getSftpAdvancedOptions();

    public abstract void setSftpAdvancedOptions(@NotNull SftpAdvancedOptions options);

    public abstract void addServer(WebServerConfig newServer);

    /**
     * Moves the server from the project level to the application level or back.
     */
    public abstract WebServerConfig moveServer(WebServerConfig config);

    @Nullable
    public WebServerConfig findServer(@Nullable String id) {
        for (WebServerConfig server : getServers(false)) {
            if (server.getId().equals(id)) {
                return server;
            }
        }
        return null;
    }
}
