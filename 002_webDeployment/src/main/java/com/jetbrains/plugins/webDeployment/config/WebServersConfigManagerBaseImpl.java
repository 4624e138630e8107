/*
 * Persists a list of web server configurations in two variants: a project-level one stored with
 * the project and an application-level one that also keeps SFTP options and can be exported. When
 * the platform hands over saved state, loadState adopts it, gives id-less servers a new id, stamps
 * each server with the manager's level, fixes duplicate names and then tells the registered
 * listeners. getState builds a separate state of cloned servers for saving. Code in this package
 * reads and changes myState directly.
 */
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.ExportableComponent;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StorageScheme;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xmlb.annotations.AbstractCollection;
import com.intellij.util.xmlb.annotations.Tag;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.sftp.SftpAdvancedOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * T lets the application variant add SFTP options on top of the shared server list.
 */
public abstract class WebServersConfigManagerBaseImpl<T extends WebServersConfigManagerBaseImpl.State> implements PersistentStateComponent<T> {
    private final boolean isProjectLevel;
    /**
     * This initializer calls the abstract createState before a subclass constructor body runs, so
     * an override must not rely on its own instance fields.
     */
    protected T myState = createState();
    protected abstract T createState();
    /**
     * Listeners are registered together with a Disposable and are dropped again when that
     * Disposable is disposed.
     */
    private List<Listener> myListeners = new SmartList<>();

    public WebServersConfigManagerBaseImpl(boolean isProjectLevel) {
        this.isProjectLevel = isProjectLevel;
    }

    @Deprecated
    @Override
    public T getState() {
        // The live servers are not changed; only the clones that go to storage lose the level
        // flag.
        final T state = createState();
        for (WebServerConfig server : myState.servers) {
            final WebServerConfig clonedConfig = server.clone();
            clonedConfig.setIsProjectLevel(false); // remove transient flag for saving
            state.servers.add(clonedConfig);
        }
        return state;
    }

    @Override
    public void loadState(final T state) {
        // The passed object itself becomes the live state, not a copy.
        myState = state;
        for (WebServerConfig server : myState.servers) {
            if (StringUtil.isEmpty(server.getId())) {
                server.setId(WebServerConfig.getNextId());
            }
            // The level flag is not saved, so it is set again here from the kind of manager doing
            // the loading.
            server.setIsProjectLevel(isProjectLevel);
        }
        // This runs after ids are assigned and only fixes clashes inside this one list.
        WebServerConfig.fixDuplicatingNames(myState.servers);
        // Listeners run only after the state is fully normalized.
        fireServersLoaded();
    }

    private void fireServersLoaded() {
        for (Listener listener : myListeners) {
            listener.serversLoaded();
        }
    }

    public void addListener(Listener l, Disposable parentDisposable) {
        ContainerUtil.add(l, myListeners, parentDisposable);
    }
    @com.intellij.openapi.components.State(
      name = "WebServers",
      storages = {
        @Storage(file = "$PROJECT_CONFIG_DIR$/webServers.xml", scheme = StorageScheme.DIRECTORY_BASED),
        @Storage(file = "$PROJECT_FILE$")
      }
    )
    public static class Project extends WebServersConfigManagerBaseImpl<State> {

        public Project() {
            super(true);
        }

        @Override
        protected State createState() {
            return new State();
        }
    }

    @com.intellij.openapi.components.State(
      name = "WebServers",
      storages = {
        @Storage(file = "$APP_CONFIG$/webServers.xml")
      }
    )
    public static class App extends WebServersConfigManagerBaseImpl<AppState> implements ExportableComponent {
        public App() {
            super(false);
        }

        @Override
        protected AppState createState() {
            return new AppState();
        }

        @Override
        public AppState getState() {
            // The base class copies only the server list, so the SFTP options are cloned here to
            // keep the saved state apart from the live one.
            final AppState state = super.getState();
            state.mySftpAdvancedOptions = myState.mySftpAdvancedOptions.clone();
            return state;
        }

        @NotNull
        public SftpAdvancedOptions getSftpAdvancedOptions() {
            // A clone is returned, so a caller changing the options does not change the stored
            // ones until it calls the setter.
            return myState.mySftpAdvancedOptions.clone();
        }

        public void setSftpAdvancedOptions(@NotNull final SftpAdvancedOptions options) {
            // A copy is stored so that later changes to the caller's object do not reach the
            // state.
            myState.mySftpAdvancedOptions = options.clone();
        }

        @NotNull
        @Override
        public File[] getExportFiles() {
            return new File[] {PathManager.getOptionsFile("webServers")};
        }

        @NotNull
        @Override
        public String getPresentableName() {
            return WDBundle.message("web.servers.exportable.component.name");
        }
    }

    public static class AppState extends State {
        @Tag("sftpAdvancedGlobalOptions") public SftpAdvancedOptions mySftpAdvancedOptions = new SftpAdvancedOptions();
    }

    public static class State {
        /**
         * Each server element is written straight inside the state element, without a wrapping
         * collection tag.
         */
        @AbstractCollection(surroundWithTag = false)
        public List<WebServerConfig> servers = new ArrayList<>();
    }

    /**
     * Called after every loadState, once the loaded servers have been normalized.
     */
    interface Listener {
        void serversLoaded();
    }
}
