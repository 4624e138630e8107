// Stand-in of the host platform: told when the application is about to exit.
package com.intellij.openapi.application;

public interface ApplicationListener {
    void applicationExiting();
}
