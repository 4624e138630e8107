// Stand-in of the host platform: base of run configurations: project, factory and name.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import org.jdom.Element;

import javax.swing.Icon;

public abstract class RunConfigurationBase implements RunConfiguration {
    private final Project myProject;
    private final ConfigurationFactory myFactory;
    private String myName;

    protected RunConfigurationBase(Project project, ConfigurationFactory factory, String name) {
        myProject = project;
        myFactory = factory;
        myName = name;
    }

    @Override
    public Project getProject() {
        return myProject;
    }

    @Override
    public ConfigurationFactory getFactory() {
        return myFactory;
    }

    @Override
    public ConfigurationType getType() {
        return myFactory.getType();
    }

    @Override
    public String getName() {
        return myName;
    }

    @Override
    public void setName(String name) {
        myName = name;
    }

    @Override
    public Icon getIcon() {
        return myFactory.getIcon();
    }

    @Override
    public void checkConfiguration() throws RuntimeConfigurationException {
    }

    /**
     * Empty in this stub, as is writeExternal below, so nothing reaches or leaves the element,
     * while the platform's base class reads and writes settings of its own, such as log files.
     */
    @Override
    public void readExternal(Element element) throws InvalidDataException {
    }

    @Override
    public void writeExternal(Element element) throws WriteExternalException {
    }

    @Override
    public RunConfiguration clone() {
        try {
            return (RunConfiguration) super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private java.util.Map<com.intellij.openapi.util.Key<?>, Object> myCopyableUserData = new java.util.HashMap<>();
    private Object myCopyableUserDataOwner = this;

    /** Data that other parts keep on the configuration; a clone starts with a copy of it. */
    @SuppressWarnings("unchecked")
    public <T> T getCopyableUserData(com.intellij.openapi.util.Key<T> key) {
        return (T) myCopyableUserData.get(key);
    }

    public <T> void putCopyableUserData(com.intellij.openapi.util.Key<T> key, T value) {
        if (myCopyableUserDataOwner != this) {
            // a clone shares the map of its original until it changes it
            myCopyableUserData = new java.util.HashMap<>(myCopyableUserData);
            myCopyableUserDataOwner = this;
        }
        if (value == null) myCopyableUserData.remove(key);
        else myCopyableUserData.put(key, value);
    }
}
