// Stand-in of the host platform: finds files by URL ("file://" + path) in the local file system.
package com.intellij.openapi.vfs;

public class VirtualFileManager {
    private static final VirtualFileManager ourInstance = new VirtualFileManager();

    public static VirtualFileManager getInstance() {
        return ourInstance;
    }

    public static String constructUrl(String protocol, String path) {
        return protocol + "://" + path;
    }

    public static String extractPath(String url) {
        int index = url.indexOf("://");
        return index >= 0 ? url.substring(index + 3) : url;
    }

    public VirtualFile findFileByUrl(String url) {
        if (url == null || !url.startsWith(LocalFileSystem.PROTOCOL + "://")) return null;
        return LocalFileSystem.getInstance().findFileByPath(extractPath(url));
    }

    public VirtualFile refreshAndFindFileByUrl(String url) {
        return findFileByUrl(url);
    }

    private final java.util.List<VirtualFileListener> myListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The listener hears of the changes made through the virtual files until the parent is disposed. */
    public void addVirtualFileListener(VirtualFileListener listener, com.intellij.openapi.Disposable parentDisposable) {
        myListeners.add(listener);
        com.intellij.openapi.util.Disposer.register(parentDisposable, () -> removeVirtualFileListener(listener));
    }

    public void removeVirtualFileListener(VirtualFileListener listener) {
        myListeners.remove(listener);
    }

    public java.util.List<VirtualFileListener> getVirtualFileListeners() {
        return java.util.Collections.unmodifiableList(myListeners);
    }

    /** Files are read from the disk as they are asked for, so a refresh has nothing to do but the action after it. */
    public void asyncRefresh(Runnable postAction) {
        if (postAction != null) com.intellij.openapi.application.ApplicationManager.getApplication().invokeLater(postAction);
    }

    /** The listener hears changes until it is removed. */
    public void addVirtualFileListener(VirtualFileListener listener) {
        myListeners.add(listener);
    }
}
