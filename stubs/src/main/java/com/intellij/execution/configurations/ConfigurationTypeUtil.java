// Stand-in of the host platform: finds the registered instance of a configuration type.
package com.intellij.execution.configurations;

import com.intellij.openapi.extensions.ExtensionPointName;

/**
 * Gives the first registered type that is an instance of the class; if none is registered, it
 * throws AssertionError.
 */
public class ConfigurationTypeUtil {
    public static final ExtensionPointName<ConfigurationType> CONFIGURATION_TYPE_EP = ExtensionPointName.create("com.intellij.configurationType");

    public static <T extends ConfigurationType> T findConfigurationType(Class<T> configurationTypeClass) {
        for (ConfigurationType type : CONFIGURATION_TYPE_EP.getExtensionList()) {
            if (configurationTypeClass.isInstance(type)) return configurationTypeClass.cast(type);
        }
        throw new AssertionError("Configuration type " + configurationTypeClass.getName() + " is not registered");
    }
}
