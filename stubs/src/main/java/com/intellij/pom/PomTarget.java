// Stand-in of the host platform: something a declaration search may find (a PSI element that declares a name).
package com.intellij.pom;

public interface PomTarget {
    boolean isValid();
}
