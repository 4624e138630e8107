// Stand-in of the host platform: an application listener that does nothing until overridden.
package com.intellij.openapi.application;

public abstract class ApplicationAdapter implements ApplicationListener {
    @Override
    public void applicationExiting() {
    }
}
