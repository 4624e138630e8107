// Stand-in of the host platform: a project generator that may ask to be left out of the new project list.
package com.intellij.platform;

public interface HideableProjectGenerator {
    boolean isHidden();
}
