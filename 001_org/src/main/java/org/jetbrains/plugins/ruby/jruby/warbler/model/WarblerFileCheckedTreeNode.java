package org.jetbrains.plugins.ruby.jruby.warbler.model;

import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.fileChooser.FileElement;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.CheckedTreeNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.jruby.warbler.model.config.WarblerConfigModel;

/**
 * Tree node whose check state is mirrored into the include and exclude lists of the given config.
 */
public class WarblerFileCheckedTreeNode extends CheckedTreeNode {
    private final WarblerConfigModel config;

    public WarblerFileCheckedTreeNode(@NotNull final Object o, @NotNull final WarblerConfigModel config) {
        super(o);
        this.config = config;
    }

    @Override
    public void setChecked(boolean checked) {
        // The box state changes first. The lists are touched only when the user object is a
        // NodeDescriptor holding a FileElement.
        super.setChecked(checked);

        if (getUserObject() instanceof NodeDescriptor) {
            final Object element = ((NodeDescriptor) getUserObject()).getElement();
            if (element instanceof FileElement) {
                VirtualFile file = ((FileElement) element).getFile();
                if (checked) {
                    // If the file is being checked, it is removed from the exclusion list and added to the inclusion
                    // list unless the file or one of its ancestors is already included.
                    config.getExcludeModel().removeFile(file);

                    // Walks from the file itself up to the root. It ends at null only when neither
                    // the file nor any ancestor is included.
                    while (file != null) {
                        if (config.getIncludeModel().contains(file)) {
                            break;
                        }
                        file = file.getParent();
                    }
                    if (file == null) {
                        // The loop consumed the variable, so the file is read again from the
                        // element.
                        config.getIncludeModel().addFile(((FileElement) element).getFile());
                    }
                } else {
                    // If the file is being unchecked, it is removed from the inclusion list and added to the exclusion
                    // list when an ancestor is still included and no closer ancestor is already excluded.
                    config.getIncludeModel().removeFile(file);

                    // The file was just removed from the include list, so the walk stops at the
                    // nearest included or excluded ancestor. An included one keeps the variable
                    // non-null; an excluded one nulls it.
                    while (file != null) {
                        if (config.getIncludeModel().contains(file)) {
                            break;
                        }
                        if (config.getExcludeModel().contains(file)) {
                            file = null;
                            break;
                        }
                        file = file.getParent();
                    }
                    if (file != null) {
                        config.getExcludeModel().addFile(((FileElement) element).getFile());
                    }
                }
            }
        }
    }
}
