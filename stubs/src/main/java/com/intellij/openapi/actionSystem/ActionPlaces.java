// Stand-in of the host platform: the names of the places actions are shown in.
package com.intellij.openapi.actionSystem;

public abstract class ActionPlaces {
    public static final String UNKNOWN = "unknown";
}
