/*
 * Matches existing Rails server run configurations to a source location. findExistingByElement
 * scans the given list in order and returns the first configuration that isConfigurationByLocation
 * accepts. isConfigurationByLocation accepts a configuration when its server script path equals
 * the path of the Ruby file holding the location's element. It is public and static, so other code
 * can apply the same test without a producer instance.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server;

import com.intellij.execution.Location;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.junit.RuntimeConfigurationProducer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

public class RailsServerRunConfigurationProducer extends RuntimeConfigurationProducer {

    public RailsServerRunConfigurationProducer() {
        super(RailsServerRunConfigurationType.getInstance());
    }

    @Nullable
    public PsiElement getSourceElement() {
        return null;
    }

    protected RunnerAndConfigurationSettings createConfigurationByElement(final Location location, final ConfigurationContext context) {
        return null;
    }

    /**
     * Returns the first match in list order, so when several configurations point at the same
     * script, the earliest one wins; an empty list yields null.
     */
    protected RunnerAndConfigurationSettings findExistingByElement(final Location location,
                                                                   @NotNull final List<RunnerAndConfigurationSettings> existingConfigurations,
                                                                   final ConfigurationContext context) {
        for (final RunnerAndConfigurationSettings existingConfiguration : existingConfigurations) {
            if (isConfigurationByLocation(existingConfiguration.getConfiguration(), location)) {
                return existingConfiguration;
            }
        }
        return null;
    }

    /**
     * Checks in turn and returns false on the first failure: the configuration type, a non-null
     * script path, a containing file that is an RFile, and a backing VirtualFile. Only when all of
     * these pass does it compare the paths.
     */
    public static boolean isConfigurationByLocation(final RunConfiguration configuration, final Location location) {
        if (!(configuration instanceof RailsServerRunConfiguration)) {
            return false;
        }
        final String configurationScriptPath = ((RailsServerRunConfiguration) configuration).getRailsServerScriptPath(false);
        if (configurationScriptPath == null) {
            return false;
        }

        final PsiFile file = location.getPsiElement().getContainingFile();
        if (file == null || !(file instanceof RFile)) {
            return false;
        }
        final VirtualFile vFile = file.getVirtualFile();
        if (vFile == null) {
            return false;
        }
        // Both sides are trimmed of surrounding whitespace and then compared exactly, so
        // "/app/script/server " matches "/app/script/server", but paths differing in letter case
        // or separator style do not.
        return configurationScriptPath.trim().equals(vFile.getPath().trim());
    }

    public int compareTo(final Object o) {
        return -1;
    }
}
