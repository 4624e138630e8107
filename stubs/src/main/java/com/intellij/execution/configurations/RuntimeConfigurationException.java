// Stand-in of the host platform: a problem of a run configuration, shown as a warning in its editor.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.ConfigurationException;

public class RuntimeConfigurationException extends ConfigurationException {
    public RuntimeConfigurationException(String message) {
        super(message, "Run Configuration Error");
    }

    public RuntimeConfigurationException(String message, String title) {
        super(message, title);
    }
}
