/*
 * A file node for the Rails app's database schema file, which RailsApp locates when the node is
 * built, with a fixed test label and the schema icon.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import icons.RubyIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;

public class DBSchemaNode extends FileNode {
    
    public DBSchemaNode(@NotNull Module module, ViewSettings settings) {
        super(module, findDBSchemaFile(module), "MODELS_SUBTREE", settings);
    }

    /**
     * Runs before the superclass constructor and assumes the module is a Rails app that has a
     * schema file.
     */
    private static VirtualFile findDBSchemaFile(Module module) {
        final RailsApp app = RailsApp.fromModule(module);
        assert app != null;
        final VirtualFile schemaFile = app.getDBSchemaFile();
        assert schemaFile != null;
        return schemaFile;
    }

    @Override
    protected String getTestPresentationImpl(@NotNull NodeId nodeId, @NotNull PsiElement psiElement) {
        return "DBSchema";
    }

    @Override
    protected void updateImpl(PresentationData data) {
        // The inherited file presentation is applied first, so the schema icon set afterwards
        // replaces any icon it set.
        super.updateImpl(data);
        data.setIcon(RubyIcons.Rails.Schema);
    }

    @Override
    @NotNull
    public SortInfo getSortInformation() {
        return SortInfo.DB_SCHEMA;
    }
}
