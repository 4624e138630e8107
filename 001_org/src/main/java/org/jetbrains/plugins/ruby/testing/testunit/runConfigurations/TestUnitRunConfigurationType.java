/*
 * Registers the test-unit run configuration type, supplying its fixed id, localized name and
 * description, icon and one factory. The factory builds an RTestUnitRunConfiguration for a project
 * and hands it the same factory instance.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.openapi.project.Project;
import com.intellij.util.Function;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationFactoryBase;

public class TestUnitRunConfigurationType implements ConfigurationType {
    /**
     * The callback reads the configurationFactory field only when invoked, by which point the
     * field has been assigned.
     */
    private final ConfigurationFactory configurationFactory = new RubyRunConfigurationFactoryBase(this, new Function<Project, AbstractRubyRunConfiguration>() {
        @Override
        public AbstractRubyRunConfiguration fun(final Project project) {
            return new RTestUnitRunConfiguration(project, configurationFactory);
        }
    });

    @NonNls public static final String ID = "TestUnitRunConfigurationType";

    @Override
    public String getDisplayName() {
        return RBundle.message("run.configuration.tests.display.name");
    }

    @Override
    public String getConfigurationTypeDescription() {
        return RBundle.message("run.configuration.tests.description");
    }

    @Override
    public Icon getIcon() {
        return RubyIcons.Ruby.Configuration.Ruby_test_unit;
    }

    @Override
    @NotNull
    public String getId() {
        return ID;
    }

    @Override
    public ConfigurationFactory[] getConfigurationFactories() {
        // Each call returns a new one-element array holding the same shared factory.
        return new ConfigurationFactory[] {
                configurationFactory
        };
    }

    public static TestUnitRunConfigurationType getInstance() {
        // Returns the instance the platform has registered, rather than constructing a new type,
        // so callers share its factory.
        return ConfigurationTypeUtil.findConfigurationType(TestUnitRunConfigurationType.class);
    }
}
