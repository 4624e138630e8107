/*
 * Bridges a Ruby SDK's extra settings, its gems bin folder and language level, to a settings
 * panel. setSdk must run first: it stores the SDK that every other method reads and fills the
 * panel's level choices. isModified and reset compare or reload the panel against the SDK. apply
 * writes both values back, pushes the language level change to open projects and refreshes the
 * SDK's gem roots.
 */
package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.AdditionalDataConfigurable;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.Collections;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.sdk.ui.RubySdkConfigurablePanel;

public class RubySdkConfigurable implements AdditionalDataConfigurable {
    /**
     * Null until setSdk is called, so isModified, apply and reset must not run before it.
     */
    private Sdk sdk;

    private final RubySdkConfigurablePanel panel = new RubySdkConfigurablePanel();

    public void setSdk(@NotNull Sdk sdk) {
        this.sdk = sdk;
        // The list of supported levels is set before the current level so that the selection can
        // be found among the choices.
        panel.setLanguageLevels(RubySdkUtil.getSupportedLanguageLevels(this.sdk));
        panel.setLanguageLevel(RubyLanguageLevelPusher.getEffectiveLanguageLevel(this.sdk));
    }

    public void disposeUIResources() {
    }

    public JComponent createComponent() {
        return panel.getPanel();
    }

    @Override
    public boolean isModified() {
        // Either a different gems bin path, compared by string equality, or a different language
        // level counts as a change.
        return !RubySdkUtil.getGemsBinFolderPath(sdk).equals(panel.getGemsBinFolder()) ||
               panel.getLanguageLevel() != RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk);
    }

    public void apply() throws ConfigurationException {
        String gemsBinFolder = panel.getGemsBinFolder();
        // The SDK's type must be RubySdkType, or this cast throws ClassCastException.
        final RubySdkType rubySdkType = (RubySdkType)sdk.getSdkType();
        rubySdkType.setGemsBinDirectory(sdk, gemsBinFolder);

        // The old level is read before it is overwritten so that pushLanguageLevelIfNeeded gets
        // both the old and the new value.
        LanguageLevel oldLevel = RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk);
        LanguageLevel newLevel = panel.getLanguageLevel();
        RubyLanguageLevelPusher.setEffectiveLanguageLevel(sdk, newLevel);
        RubyLanguageLevelPusher.getInstance().pushLanguageLevelIfNeeded(oldLevel, newLevel, ProjectManager.getInstance().getOpenProjects());
        // Runs last, after the new gems bin folder is stored.
        RubySdkPatcher.prepareGemRootsAndRefresh(Collections.singleton(sdk), null, ModalityState.current());
    }

    /**
     * Reloads the gems bin folder and the language level from the SDK.
     */
    public void reset() {
        panel.setGemsBinFolder(RubySdkUtil.getGemsBinFolderPath(sdk));
        panel.setLanguageLevel(RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk));
        // Redraws the panel so the reloaded values show at once.
        panel.getPanel().repaint();
    }

}
