// Stand-in of the host platform: a held lock, given back by finish().
package com.intellij.openapi.application;

public abstract class AccessToken {
    public abstract void finish();
}
