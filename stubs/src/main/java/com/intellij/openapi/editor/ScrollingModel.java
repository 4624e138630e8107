// Stand-in of the host platform: scrolls an editor; headless there is nothing to show.
package com.intellij.openapi.editor;

public interface ScrollingModel {
    void scrollToCaret(ScrollType scrollType);
}
