package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.jetbrains.plugins.webDeployment.WDBundle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.vfs2.FileObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A deployment server: its web address, the root folder of its files (a local folder or any
 * address Commons VFS knows), and the mappings of local folders to paths under that root.
 */
@Tag("webServer")
public class WebServerConfig implements Cloneable {
    @Attribute("id") private String myId;
    @Attribute("name") private String myName;
    @Attribute("url") private String myUrl;
    @Attribute("rootFolder") private String myRootFolder;
    @Tag("mappings") private List<DeploymentPathMapping> myMappings = new ArrayList<>();
    private transient boolean myIsProjectLevel;

    public WebServerConfig() {
    }

    public WebServerConfig(String name, String rootFolder) {
        myId = getNextId();
        myName = name;
        myRootFolder = rootFolder;
    }

    @NotNull
    public static String getNextId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Gives each server whose name an earlier one has the first free name "name (1)", "name (2)"...
     */
    public static void fixDuplicatingNames(List<WebServerConfig> servers) {
        final Set<String> names = new HashSet<>();
        for (WebServerConfig server : servers) {
            String name = server.getName();
            for (int i = 1; names.contains(name); i++) {
                name = server.getName() + " (" + i + ")";
            }
            server.setName(name);
            names.add(name);
        }
    }

    public String getId() {
        return myId;
    }

    public void setId(String id) {
        myId = id;
    }

    public String getName() {
        return myName;
    }

    public void setName(String name) {
        myName = name;
    }

    public String getUrl() {
        return myUrl;
    }

    public void setUrl(String url) {
        myUrl = url;
    }

    public String getRootFolder() {
        return myRootFolder;
    }

    public List<DeploymentPathMapping> getMappings() {
        return myMappings;
    }

    public boolean isProjectLevel() {
        return myIsProjectLevel;
    }

    public void setIsProjectLevel(boolean isProjectLevel) {
        myIsProjectLevel = isProjectLevel;
    }

    /**
     * A server with a root folder gets files transferred; one without serves them in place.
     */
    public boolean needsTransfer() {
        return !StringUtil.isEmpty(myRootFolder);
    }

    /**
     * Returns null when the settings look usable without connecting, else what is wrong. A root
     * folder without a scheme is a local folder and must exist.
     */
    @Nullable
    public String validateFast() {
        if (StringUtil.isEmptyOrSpaces(myName)) {
            return WDBundle.message("server.name.empty");
        }
        if (needsTransfer() && !myRootFolder.contains("://") && !new File(myRootFolder).isDirectory()) {
            return WDBundle.message("server.root.folder.not.found", myRootFolder);
        }
        return null;
    }

    /**
     * The deploy path of a local file: its path under the mapping with the longest local folder
     * that holds it. Null when no mapping holds it.
     */
    @Nullable
    public String getDeployPath(@NotNull String localPath) {
        DeploymentPathMapping best = null;
        for (DeploymentPathMapping mapping : myMappings) {
            final String folder = mapping.getLocalPath();
            if ((localPath.equals(folder) || localPath.startsWith(folder + "/")) &&
                (best == null || folder.length() > best.getLocalPath().length())) {
                best = mapping;
            }
        }
        return best == null ? null : best.getDeployPath() + localPath.substring(best.getLocalPath().length());
    }

    /**
     * The item's path under the server's root, as "/a/b.txt"; items outside the root show their
     * address.
     */
    @NotNull
    public String getPresentablePath(@NotNull FileObject item) {
        final String uri = item.getName().getURI();
        final String root = StringUtil.notNullize(myRootFolder).replace('\\', '/').replaceAll("/+$", "");
        final int at = root.isEmpty() ? -1 : uri.indexOf(root);
        if (at < 0 || (uri.length() > at + root.length() && uri.charAt(at + root.length()) != '/')) {
            return uri;
        }
        final String path = uri.substring(at + root.length());
        return path.startsWith("/") ? path : "/" + path;
    }

    @Override
    public WebServerConfig clone() {
        try {
            final WebServerConfig result = (WebServerConfig) super.clone();
            result.myMappings = new ArrayList<>(myMappings);
            return result;
        }
        catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A server is one server by its id, whichever copy of it is at hand.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof WebServerConfig && Objects.equals(myId, ((WebServerConfig) o).myId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(myId);
    }

    @Override
    public String toString() {
        return myName;
    }
}
