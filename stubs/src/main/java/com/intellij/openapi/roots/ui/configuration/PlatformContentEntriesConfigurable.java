// Stand-in of the host platform: the settings page showing a module's content roots and the folders marked in
// them as the given source root kinds. The stand-in's roots carry no kind, so the module's source folders are
// shown under the first kind that is not for tests. It only shows them: nothing is changed here.
package com.intellij.openapi.roots.ui.configuration;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class PlatformContentEntriesConfigurable implements Configurable {
    private final Module myModule;
    private final JpsModuleSourceRootType<?>[] myRootTypes;
    private final DefaultListModel<String> myModel = new DefaultListModel<>();

    public PlatformContentEntriesConfigurable(Module module, JpsModuleSourceRootType<?>... rootTypes) {
        myModule = module;
        myRootTypes = rootTypes;
    }

    @Override
    public String getDisplayName() {
        return "Project Structure";
    }

    @Override
    public String getHelpTopic() {
        return null;
    }

    @Override
    public JComponent createComponent() {
        reset();
        return new JScrollPane(new JList<>(myModel));
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void apply() {
    }

    @Override
    public void reset() {
        myModel.clear();
        ModuleRootManager manager = ModuleRootManager.getInstance(myModule);
        for (VirtualFile root : manager.getContentRoots()) myModel.addElement(root.getPath());
        String kind = null;
        for (JpsModuleSourceRootType<?> type : myRootTypes) {
            if (!type.isForTests()) {
                kind = String.valueOf(type);
                break;
            }
        }
        if (kind == null) return;
        for (VirtualFile root : manager.getSourceRoots()) myModel.addElement("  " + root.getPath() + " (" + kind + ")");
    }

    @Override
    public void disposeUIResources() {
    }
}
