// Stand-in of the host platform: marks an action or extension that may run while indexes are being built.
package com.intellij.openapi.project;

public interface DumbAware {
}
