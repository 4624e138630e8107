/*
 * Base for model items backed by a Ruby file, where subclasses supply the virtual and PSI file.
 * getTestClass uses getFile to find the matching test class. It mirrors the file's folder path
 * below a given root under a test folder, then looks for a conventionally named test file and
 * class.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;

/**
 * Represents model item that is based to Ruby file
 */
public abstract class RailsFileBasedItem extends RailsItem {
    protected RailsFileBasedItem(@NotNull final Module module) {
        super(module);
    }

    public abstract VirtualFile getFile();

    public abstract PsiFile getPsiFile();

    /**
     * Resolves the file's parent relative to psiFileRoot, then looks for that subfolder under
     * testFolder and a child "<testFileNamePart>_test.rb" in it. Inside that file it seeks a class
     * "<testClassNamePart>Test". For example, app/models/admin/user.rb with root app/models, test
     * folder test/unit and parts "user"/"User" leads to test/unit/admin/user_test.rb and class
     * UserTest. It returns null if any step finds nothing.
     */
    @Nullable
    protected RClass getTestClass(final VirtualFile testFolder,
                                  final VirtualFile psiFileRoot,
                                  final String testFileNamePart,
                                  final String testClassNamePart) {
        if (testFolder != null) {
            // An empty relative path means the file sits directly in psiFileRoot, so the test
            // folder itself is searched.
            final String relativePath = VfsUtilCore.getRelativePath(getFile().getParent(), psiFileRoot, '/');
            final VirtualFile testSubFolder = relativePath.length() == 0 ? testFolder : testFolder.findFileByRelativePath(relativePath);
            if (testSubFolder != null) {
                final VirtualFile testFile = testSubFolder.findChild(testFileNamePart + "_test.rb");
                if (testFile != null) {
                    final RFile psiFile = (RFile) PsiManager.getInstance(myModule.getProject()).findFile(testFile);
                    if (psiFile != null) {
                        final RClass aClass = RContainerUtil.getClassByName(psiFile, testClassNamePart + "Test");
                        if (aClass != null) {
                            return aClass;
                        } else {
                            // Falls back to a test class nested in a module only when the file has
                            // exactly one top-level module; zero or several modules give null.
                            final List<? extends RContainer> topLevelModules = RContainerUtil.getTopLevelModules(psiFile);
                            return topLevelModules.size() == 1 ? RContainerUtil.getClassByName(topLevelModules.get(0), testClassNamePart + "Test") : null;
                        }
                    }
                }
            }
        }
        return null;
    }
}
