// Stand-in of the host platform: makes run configurations of a type: a template, and copies of it.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;

public abstract class ConfigurationFactory {
    private final ConfigurationType myType;

    protected ConfigurationFactory(ConfigurationType type) {
        myType = type;
    }

    public abstract RunConfiguration createTemplateConfiguration(Project project);

    /** A copy of the template under the given name. */
    public RunConfiguration createConfiguration(String name, RunConfiguration template) {
        RunConfiguration configuration = template.clone();
        configuration.setName(name);
        return configuration;
    }

    public boolean isApplicable(Project project) {
        return true;
    }

    public String getName() {
        return myType.getDisplayName();
    }

    public Icon getIcon() {
        return myType.getIcon();
    }

    public ConfigurationType getType() {
        return myType;
    }
}
