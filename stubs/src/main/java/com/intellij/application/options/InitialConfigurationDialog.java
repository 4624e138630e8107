// Stand-in of the host platform: the first-start dialog, where the user picks the keymap to work with.
package com.intellij.application.options;

import com.intellij.openapi.keymap.Keymap;
import com.intellij.openapi.keymap.KeymapManager;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.*;
import java.awt.BorderLayout;
import java.awt.Component;

/**
 * Lists every keymap's name, preselects the active one and, on OK, activates the chosen keymap;
 * the colour settings page is only stored and returned.
 */
public class InitialConfigurationDialog extends DialogWrapper {
    private final JComboBox<String> myKeymapCombo = new JComboBox<>();
    private final String myColorSettingsPage;

    public InitialConfigurationDialog(Component parent, String colorSettingsPage) {
        super(true);
        myColorSettingsPage = colorSettingsPage;
        for (Keymap keymap : KeymapManager.getInstance().getAllKeymaps()) myKeymapCombo.addItem(keymap.getName());
        myKeymapCombo.setSelectedItem(KeymapManager.getInstance().getActiveKeymap().getName());
        setTitle("Initial Configuration");
        init();
    }

    public String getColorSettingsPage() {
        return myColorSettingsPage;
    }

    @Override
    protected JComponent createCenterPanel() {
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.add(new JLabel("Keymap scheme:"), BorderLayout.WEST);
        panel.add(myKeymapCombo, BorderLayout.CENTER);
        return panel;
    }

    @Override
    protected void doOKAction() {
        Keymap keymap = KeymapManager.getInstance().getKeymap((String) myKeymapCombo.getSelectedItem());
        if (keymap != null) KeymapManager.getInstance().setActiveKeymap(keymap);
        super.doOKAction();
    }
}
