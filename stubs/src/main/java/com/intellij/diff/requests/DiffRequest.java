// Stand-in of the host platform: what a diff window shows.
package com.intellij.diff.requests;

public abstract class DiffRequest {
    public abstract String getTitle();
}
