// Stand-in of the host platform: makes a run configuration of one type for a location, or finds one the
// project has for it. A producer made for a location is a copy holding the configuration it made.
package com.intellij.execution.junit;

import com.intellij.execution.Location;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

public abstract class RuntimeConfigurationProducer implements Comparable, Cloneable {
    private final ConfigurationFactory myConfigurationFactory;
    private RunnerAndConfigurationSettings myConfiguration;

    protected RuntimeConfigurationProducer(ConfigurationType configurationType) {
        myConfigurationFactory = configurationType.getConfigurationFactories()[0];
    }

    public ConfigurationFactory getConfigurationFactory() {
        return myConfigurationFactory;
    }

    public ConfigurationType getConfigurationType() {
        return myConfigurationFactory.getType();
    }

    public abstract PsiElement getSourceElement();

    protected abstract RunnerAndConfigurationSettings createConfigurationByElement(Location location, ConfigurationContext context);

    protected RunnerAndConfigurationSettings findExistingByElement(Location location, List<RunnerAndConfigurationSettings> existingConfigurations,
                                                                   ConfigurationContext context) {
        return null;
    }

    /** A copy of this producer holding the configuration it made for the location (null if it made none). */
    public RuntimeConfigurationProducer createProducer(Location location, ConfigurationContext context) {
        try {
            RuntimeConfigurationProducer result = (RuntimeConfigurationProducer) clone();
            result.myConfiguration = location != null ? result.createConfigurationByElement(location, context) : null;
            return result;
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The project's configuration of this type for the location, if there is one. */
    public RunnerAndConfigurationSettings findExistingConfiguration(Location location, ConfigurationContext context) {
        List<RunnerAndConfigurationSettings> existing = new ArrayList<>();
        for (RunnerAndConfigurationSettings settings : RunManager.getInstance(location.getProject()).getAllSettings()) {
            if (settings.getConfiguration().getType() == getConfigurationType()) existing.add(settings);
        }
        return findExistingByElement(location, existing, context);
    }

    public RunnerAndConfigurationSettings getConfiguration() {
        return myConfiguration;
    }

    /** What compareTo gives for a producer to be asked before the others. */
    public static final int PREFERED = -1;
}
