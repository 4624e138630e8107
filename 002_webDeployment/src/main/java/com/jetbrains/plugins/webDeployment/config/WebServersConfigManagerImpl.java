/*
 * Merges the application-wide server list and, for a real (non-default) project, the project-level
 * list into one view. Reads return project servers first, then app servers. Writes send each
 * server to a store by its isProjectLevel flag and store a clone. With a project, a collision
 * check runs at construction and again after either store reloads: project servers whose name or
 * id clashes with an app server get a new name or id, are written back, and PublishConfig receives
 * the old-to-new mapping. Without a project, only the app store exists, and project-level calls
 * depend on myProjectManager being non-null.
 */
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.ultimate.PluginVerifier;
import com.intellij.ultimate.UltimateVerifier;
import com.intellij.util.containers.hash.HashMap;
import com.intellij.util.containers.hash.HashSet;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;
import com.jetbrains.plugins.webDeployment.config.sftp.SftpAdvancedOptions;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WebServersConfigManagerImpl extends WebServersConfigManager {
    private static final Logger LOG = Logger.getInstance(WebServersConfigManager.class.getName());
    private final WebServersConfigManagerBaseImpl.App myAppManager;
    /**
     * This is null when there is no project or the project is the default one.
     */
    @Nullable private final WebServersConfigManagerBaseImpl.Project myProjectManager;

    public WebServersConfigManagerImpl(UltimateVerifier ultimate, @Nullable final Project project) {
        PluginVerifier.verifyUltimatePlugin(ultimate);

        myAppManager = ServiceManager.getService(WebServersConfigManagerBaseImpl.App.class);
        // The default project gets no project-level store, so every server it sees is
        // application-level.
        final boolean shouldUseProjectLevel = project != null && !project.isDefault();
        if (shouldUseProjectLevel) {
            myProjectManager = ServiceManager.getService(project, WebServersConfigManagerBaseImpl.Project.class);

            // The same listener goes on both stores because reloading either one can create a new
            // clash.
            WebServersConfigManagerBaseImpl.Listener listener = new WebServersConfigManagerBaseImpl.Listener() {
                @Override
                public void serversLoaded() {
                    resolvePossibleServerCollisions(project);
                }
            };
            // Using the project as the parent Disposable removes both registrations when the
            // project is disposed.
            myProjectManager.addListener(listener, project);
            myAppManager.addListener(listener, project);
            // Runs once now, because a load that happened before these listeners were added
            // notified no one.
            resolvePossibleServerCollisions(project);
        }
        else {
            myProjectManager = null;
        }
    }

    /**
     * Example: app server "Prod" and project server "Prod" clash. The project one becomes "Prod
     * (project level)". If that name is also taken, it becomes "Prod (project level) (1)", then
     * "(2)", and so on. If its id is taken, it gets fresh ids until one is free.
     */
    private void resolvePossibleServerCollisions(@NotNull Project project) {
        LOG.assertTrue(myProjectManager != null);
        // The list is copied because getServers returns a live view, while setServers below clears
        // the lists that view reads. Renames still change the shared server objects in place.
        final List<WebServerConfig> servers = new ArrayList<>(getServers(false));
        final Set<String> globalServerNames = new HashSet<>();
        final Set<String> globalServerIds = new HashSet<>();
        final Set<String> projectServerNames = new HashSet<>();
        for (WebServerConfig server : servers) {
            if (!server.isProjectLevel()) {
                globalServerIds.add(server.getId());
                globalServerNames.add(server.getName());
            }
            else {
                projectServerNames.add(server.getName());
            }
        }

        // Holds the ids of every server earlier in the list, app or project, so a replacement id
        // also avoids those.
        final Set<String> previousProjectServerIds = new HashSet<>();
        // The keys are clones taken before any change, and the values are the renamed servers.
        final Map<WebServerConfig, WebServerConfig> oldToNew = new HashMap<>();
        for (WebServerConfig server : servers) {
            if (server.isProjectLevel() && (globalServerNames.contains(server.getName()) || globalServerIds.contains(server.getId()))) {
                WebServerConfig oldServer = server.clone();
                if (globalServerNames.contains(server.getName())) {
                    String serverNameBase = server.getName() + " (project level)";
                    int i = 1;
                    String serverName = serverNameBase;
                    while (globalServerNames.contains(serverName) || projectServerNames.contains(serverName)) {
                        serverName = serverNameBase + " (" + i + ")";
                        i = i + 1;
                    }
                    server.setName(serverName);
                }
                while (globalServerIds.contains(server.getId()) || previousProjectServerIds.contains(server.getId())) {
                    server.setId(WebServerConfig.getNextId());
                }
                oldToNew.put(oldServer, server);
                // The new name is recorded so that suffixes chosen for later project servers avoid
                // it.
                projectServerNames.add(server.getName());
            }
            previousProjectServerIds.add(server.getId());
        }

        // Store and notify only when at least one server was changed.
        if (!oldToNew.isEmpty()) {
            setServers(servers);
            PublishConfig.getInstance(project).notifyServersPatched(oldToNew, servers);
        }
    }

    @Override
    public List<WebServerConfig> getServers(final boolean onlyWithTransfer) {
        // With filtering, the result is a new list of servers where needsTransfer is true, project
        // ones first, and it does not track later changes.
        if (onlyWithTransfer) {
            final List<WebServerConfig> result = new ArrayList<>();
            if (myProjectManager != null) {
                addServers(onlyWithTransfer, result, myProjectManager.myState.servers);
            }
            addServers(onlyWithTransfer, result, myAppManager.myState.servers);
            return result;
        }
        else {
            if (myProjectManager == null) {
                // This is a read-only view of the live app list, so it shows later changes.
                return Collections.unmodifiableList(myAppManager.myState.servers);
            }
            // This is a live, read-only concatenation: project servers take indices 0 to n-1 and
            // app servers follow.
            return new UnmodifiableWrapper(myProjectManager.myState.servers, myAppManager.myState.servers);
        }
    }

    /**
     * When onlyWithTransfer is false, all servers are appended unfiltered.
     */
    private static void addServers(boolean onlyWithTransfer, List<WebServerConfig> result, List<WebServerConfig> servers) {
        if (onlyWithTransfer) {
            for (WebServerConfig server : servers) {
                if (server.needsTransfer()) {
                    result.add(server);
                }
            }
        }
        else {
            result.addAll(servers);
        }
    }

    @Override
    public void setServers(final List<WebServerConfig> servers) {
        // Both stores are cleared and refilled from the given list. Each entry is cloned into the
        // store its flag names, and project-level entries expect a project store.
        if (myProjectManager != null) {
            myProjectManager.myState.servers.clear();
        }
        myAppManager.myState.servers.clear();
        for (WebServerConfig server : servers) {
            if (server.isProjectLevel()) {
                assert myProjectManager != null;
                myProjectManager.myState.servers.add(server.clone());
            }
            else {
                myAppManager.myState.servers.add(server.clone());
            }
        }
    }

    @Override
    @NotNull
    public SftpAdvancedOptions getSftpAdvancedOptions() {
        return myAppManager.getSftpAdvancedOptions();
    }

    @Override
    public void setSftpAdvancedOptions(@NotNull final SftpAdvancedOptions options) {
        myAppManager.setSftpAdvancedOptions(options);
    }

    @Override
    public void addServer(final WebServerConfig newServer) {
        assert myProjectManager != null || !newServer.isProjectLevel();
        if (newServer.isProjectLevel()) {
            myProjectManager.myState.servers.add(newServer.clone());
        }
        else {
            myAppManager.myState.servers.add(newServer.clone());
        }
        // Publishes on the application message bus, so listeners in every project hear the change.
        ApplicationManager.getApplication().getMessageBus().syncPublisher(WebDeploymentTopics.DEPLOYMENT_CONFIG).deploymentConfigChanged();
    }

    @NotNull
    public static WebServersConfigManager getInstance(@Nullable Project project) {
        // A null project means the default project, whose manager has no project store.
        if (project == null) {
            project = ProjectManager.getInstance().getDefaultProject();
        }
        return ServiceManager.getService(project, WebServersConfigManager.class);
    }

    /**
     * The config is removed from its current store by equality, its flag is flipped, and it is
     * added back through addServer. That stores a clone and publishes a change. The object
     * returned is the caller's own, with the flag flipped.
     */
    @Override
    public WebServerConfig moveServer(final WebServerConfig config) {
        LOG.assertTrue(myProjectManager != null);

        if (config.isProjectLevel()) {
            boolean removed = myProjectManager.myState.servers.remove(config);
            LOG.assertTrue(removed, "Can't find server '" + config.getName() + "'");
            config.setIsProjectLevel(false);
            addServer(config);
        }
        else {
            boolean removed = myAppManager.myState.servers.remove(config);
            LOG.assertTrue(removed, "Can't find server '" + config.getName() + "'");
            config.setIsProjectLevel(true);
            addServer(config);
        }
        return config;
    }

    @NotNull
    public static List<WebServerConfig> getServersFromAllOpenProjects(boolean onlyWithTransfer) {
      final List<WebServerConfig> result = new ArrayList<>();

      // app-level servers
      addServers(onlyWithTransfer, result, ServiceManager.getService(WebServersConfigManagerBaseImpl.App.class).myState.servers);

      // project-level servers
      for (Project openProject : ProjectManager.getInstance().getOpenProjects()) {
        addServers(onlyWithTransfer, result, ServiceManager.getService(openProject, WebServersConfigManagerBaseImpl.Project.class).myState.servers);
      }
      return result;

    }

    /**
     * Only get and size are overridden, so AbstractList's add, set and remove throw
     * UnsupportedOperationException, which keeps the view read-only.
     */
    private static class UnmodifiableWrapper extends AbstractList<WebServerConfig> {
        private final List<WebServerConfig> myFirstList;
        private final List<WebServerConfig> mySecondList;


        public UnmodifiableWrapper(List<WebServerConfig> firstList, List<WebServerConfig> secondList) {
            myFirstList = firstList;
            mySecondList = secondList;
        }

        @Override
        public WebServerConfig get(int index) {
            if (index < 0) {
                throw new IndexOutOfBoundsException("Negative index " + index);
            }
            if (index < myFirstList.size()) {
                return myFirstList.get(index);
            }
            // Example: with 2 project and 3 app servers, index 3 maps to the second list's index
            // 1, and index 5 throws.
            if (index < myFirstList.size() + mySecondList.size()) {
                return mySecondList.get(index - myFirstList.size());
            }
            throw new IndexOutOfBoundsException("Too large index " + index + " for size " + size());
        }

        @Override
        public int size() {
            return myFirstList.size() + mySecondList.size();
        }
    }

    /**
     * Maps each stored server id to its server. Project servers are put after app ones, so when
     * both share an id the project server wins. Level flags and names are taken as they are
     * currently stored.
     */
    @Deprecated
    @NotNull
    static Map<String, WebServerConfig> collectUnpatchedServers(@Nullable Project project) {
        final Map<String, WebServerConfig> result = new HashMap<>();
        WebServersConfigManagerBaseImpl.App appService = ServiceManager.getService(WebServersConfigManagerBaseImpl.App.class);
        for (WebServerConfig server : appService.myState.servers) {
            result.put(server.getId(), server);
        }
        if (project != null && !project.isDefault()) {
            WebServersConfigManagerBaseImpl.Project projectService = ServiceManager.getService(project, WebServersConfigManagerBaseImpl.Project.class);
            for (WebServerConfig server : projectService.myState.servers) {
                result.put(server.getId(), server);
            }
        }
        return result;
    }

}
