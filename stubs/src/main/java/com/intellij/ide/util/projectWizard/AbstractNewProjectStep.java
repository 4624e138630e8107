// Stand-in of the host platform: the new project action group. Its children are the wizard steps, one per
// project generator: the customization's empty project generator first, then each registered
// <directoryProjectGenerator> it does not ignore.
package com.intellij.ide.util.projectWizard;

import com.intellij.idea.HostApplication;
import com.intellij.idea.HostProject;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.DirectoryProjectGenerator;
import com.intellij.util.NullableConsumer;

import java.io.File;

/**
 * Builds one callback from the customization and hands that same callback to every step, so the
 * Create button of any step reaches it; the registered generators are read from the host
 * application once, when the group is made, and a generator registered later gets no step.
 */
public class AbstractNewProjectStep extends DefaultActionGroup {
    protected AbstractNewProjectStep(Customization customization) {
        NullableConsumer<ProjectSettingsStepBase> callback = customization.createCallback();
        add(customization.createProjectSpecificSettingsStep(customization.createEmptyProjectGenerator(), callback));
        for (Object generator : ((HostApplication) ApplicationManager.getApplication()).getExtensions("com.intellij.directoryProjectGenerator")) {
            if (!customization.shouldIgnore((DirectoryProjectGenerator) generator)) {
                add(customization.createProjectSpecificSettingsStep((DirectoryProjectGenerator) generator, callback));
            }
        }
    }

    protected static abstract class Customization {
        protected abstract NullableConsumer<ProjectSettingsStepBase> createCallback();

        protected abstract DirectoryProjectGenerator createEmptyProjectGenerator();

        protected ProjectSettingsStepBase createProjectSpecificSettingsStep(DirectoryProjectGenerator projectGenerator,
                                                                           NullableConsumer<ProjectSettingsStepBase> callback) {
            return new ProjectSettingsStepBase(projectGenerator, callback);
        }

        protected boolean shouldIgnore(DirectoryProjectGenerator generator) {
            return false;
        }
    }

    /**
     * Makes the step's project: creates the location folder, opens a project on it and has the step's generator
     * fill it with the settings this callback gives for it.
     */
    protected static abstract class AbstractCallback implements NullableConsumer<ProjectSettingsStepBase> {
        @Override
        @SuppressWarnings("unchecked")
        public void consume(ProjectSettingsStepBase step) {
            if (step == null) return;
            File location = new File(step.getProjectLocation());
            if (!location.isDirectory() && !location.mkdirs()) throw new IllegalStateException("Cannot create " + location);
            VirtualFile baseDir = LocalFileSystem.getInstance().findFileByIoFile(location);
            Project project = new HostProject((HostApplication) ApplicationManager.getApplication(), location);
            ProjectManager.getInstance().projectOpened(project);
            DirectoryProjectGenerator generator = step.getProjectGenerator();
            generator.generateProject(project, baseDir, getProjectSettings(generator), ModuleManager.getInstance(project).getModules()[0]);
        }

        protected abstract Object getProjectSettings(DirectoryProjectGenerator generator);
    }
}
