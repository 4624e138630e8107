// Stand-in of the host platform: gives the URL under which a web browser shows a file of the project.
package com.intellij.ide.browsers;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Url;

public abstract class WebBrowserUrlProvider {
    /** Why no URL could be given; the message is shown to the user. */
    public static class BrowserException extends Exception {
        public BrowserException(String message) {
            super(message);
        }
    }

    public abstract boolean canHandleElement(OpenInBrowserRequest request);

    protected abstract Url getUrl(OpenInBrowserRequest request, VirtualFile virtualFile) throws BrowserException;

    /** The URL of the request's file, or null when this provider can't handle it. */
    public Url getUrl(OpenInBrowserRequest request) throws BrowserException {
        final VirtualFile file = request.getVirtualFile();
        return file != null && canHandleElement(request) ? getUrl(request, file) : null;
    }
}
