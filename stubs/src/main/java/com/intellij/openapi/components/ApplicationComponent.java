// Stand-in of the host platform: a component of the application.
package com.intellij.openapi.components;

public interface ApplicationComponent extends BaseComponent {
}
