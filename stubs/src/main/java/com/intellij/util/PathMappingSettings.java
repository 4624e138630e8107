// Stand-in of the host platform: pairs of a local folder and the folder it is on a remote machine; a path
// under one side converts to the same path under the other. Kept as <mapping> children of a <pathMappings>
// element.
package com.intellij.util;

import org.jdom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps local-to-remote folder pairs in insertion order; conversion picks the longest root the
 * path lies under, after turning backslashes into slashes, and the settings read and write
 * themselves as mapping children of a pathMappings element.
 */
public class PathMappingSettings {
    private static final String PATH_MAPPINGS = "pathMappings";
    private static final String MAPPING = "mapping";
    private static final String LOCAL_ROOT = "local-root";
    private static final String REMOTE_ROOT = "remote-root";
    private final List<PathMapping> myPathMappings = new ArrayList<>();

    public static class PathMapping {
        private final String myLocalRoot;
        private final String myRemoteRoot;

        public PathMapping(String localRoot, String remoteRoot) {
            myLocalRoot = localRoot;
            myRemoteRoot = remoteRoot;
        }

        public String getLocalRoot() {
            return myLocalRoot;
        }

        public String getRemoteRoot() {
            return myRemoteRoot;
        }

        @Override
        public String toString() {
            return myLocalRoot + "=" + myRemoteRoot;
        }
    }

    public List<PathMapping> getPathMappings() {
        return myPathMappings;
    }

    public boolean isEmpty() {
        return myPathMappings.isEmpty();
    }

    public void addMapping(String local, String remote) {
        myPathMappings.add(new PathMapping(local, remote));
    }

    public void addAll(PathMappingSettings settings) {
        myPathMappings.addAll(settings.myPathMappings);
    }

    private static boolean isUnder(String path, String root) {
        String p = path.replace('\\', '/');
        String r = root.replace('\\', '/');
        return p.equals(r) || p.startsWith(r.endsWith("/") ? r : r + "/");
    }

    public boolean canReplaceLocal(String localPath) {
        for (PathMapping mapping : myPathMappings) if (isUnder(localPath, mapping.getLocalRoot())) return true;
        return false;
    }

    public boolean canReplaceRemote(String remotePath) {
        for (PathMapping mapping : myPathMappings) if (isUnder(remotePath, mapping.getRemoteRoot())) return true;
        return false;
    }

    /** The path under the remote root of the longest local root it lies under; the path itself if none. */
    public String convertToRemote(String localPath) {
        PathMapping best = null;
        for (PathMapping mapping : myPathMappings) {
            if (isUnder(localPath, mapping.getLocalRoot()) && (best == null || mapping.getLocalRoot().length() > best.getLocalRoot().length())) best = mapping;
        }
        if (best == null) return localPath;
        return best.getRemoteRoot() + localPath.replace('\\', '/').substring(best.getLocalRoot().replace('\\', '/').length());
    }

    /** The path under the local root of the longest remote root it lies under; the path itself if none. */
    public String convertToLocal(String remotePath) {
        PathMapping best = null;
        for (PathMapping mapping : myPathMappings) {
            if (isUnder(remotePath, mapping.getRemoteRoot()) && (best == null || mapping.getRemoteRoot().length() > best.getRemoteRoot().length())) best = mapping;
        }
        if (best == null) return remotePath;
        return best.getLocalRoot() + remotePath.replace('\\', '/').substring(best.getRemoteRoot().replace('\\', '/').length());
    }

    public static PathMappingSettings readExternal(Element element) {
        PathMappingSettings settings = new PathMappingSettings();
        Element mappings = element != null ? element.getChild(PATH_MAPPINGS) : null;
        if (mappings != null) {
            for (Object mapping : mappings.getChildren(MAPPING)) {
                settings.addMapping(((Element) mapping).getAttributeValue(LOCAL_ROOT), ((Element) mapping).getAttributeValue(REMOTE_ROOT));
            }
        }
        return settings;
    }

    public static void writeExternal(Element element, PathMappingSettings settings) {
        Element mappings = new Element(PATH_MAPPINGS);
        for (PathMapping mapping : settings.myPathMappings) {
            mappings.addContent(new Element(MAPPING).setAttribute(LOCAL_ROOT, mapping.getLocalRoot()).setAttribute(REMOTE_ROOT, mapping.getRemoteRoot()));
        }
        element.addContent(mappings);
    }

    @Override
    public String toString() {
        return myPathMappings.toString();
    }
}
