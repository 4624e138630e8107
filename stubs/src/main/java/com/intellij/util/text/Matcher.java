// Stand-in of the host platform: a pattern typed by the user (speed search), matched against names.
package com.intellij.util.text;

public interface Matcher {
    boolean matches(String name);
}
