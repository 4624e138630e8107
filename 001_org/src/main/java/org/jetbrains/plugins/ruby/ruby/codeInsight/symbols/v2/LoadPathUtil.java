/*
 * Collects the directories in which Ruby require lookups are resolved for a file, and finds the
 * Ruby SDK that supplies its built-in symbols. getLoadPath builds the list in a fixed order:
 * module-configured paths from appendExplicitLoadPath, then paths from each
 * ImplicitRequireProvider extension, then the project base directory, then SDK roots with gems
 * from findSdkForBuiltInSymbol. getBuiltinFile locates the builtins file inside an SDK's stubs
 * folder, sortByProcessingOrder orders elements with a processed-files comparator, and
 * isLoadPathRoot tells whether a directory is one of its module's configured load paths. All
 * methods are static and share no state.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.JdkOrderEntry;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.ex.temp.TempFileSystem;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.ImplicitRequireProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySupportProvider;
import org.jetbrains.plugins.ruby.settings.RSupportPerModuleSettings;

public class LoadPathUtil {
    private static final Logger LOG = Logger.getInstance(LoadPathUtil.class.getName());

    private LoadPathUtil() {

    }

    /**
     * The result is a list, so duplicates are kept and order matters to a caller scanning it front
     * to back. When the file has no module, module is null: no explicit paths are added, but each
     * provider is still called with the null module.
     */
    public static Collection<VirtualFile> getLoadPath(PsiFile file) {
        List<VirtualFile> result = new ArrayList<VirtualFile>();

        Module module = ModuleUtilCore.findModuleForPsiElement(file);
        appendExplicitLoadPath(result, module);

        for (ImplicitRequireProvider provider : Extensions.getExtensions(ImplicitRequireProvider.EP_NAME)) {
            for (VirtualFile file2 : provider.getLoadPath(module, file)) {
                result.add(file2);
            }

        }

        // project base dir always added to load path
        result.add(file.getProject().getBaseDir());

        // sdk roots with all gems added to load path when an sdk is found
        Sdk sdk = findSdkForBuiltInSymbol(file);
        if (sdk != null) {
            Collections.addAll(result, RubySdkUtil.getSdkRootsWithAllGems(sdk, file.getProject()));
        }

        return result;
    }

    /**
     * Adds each configured load path of the module that resolves to a file and returns the same
     * collection it was given. Paths that do not resolve are dropped without notice; a null module
     * or missing Ruby settings leaves the collection unchanged.
     */
    public static Collection<VirtualFile> appendExplicitLoadPath(Collection<VirtualFile> loadPath, Module module) {
        if (module != null) {
            final RSupportPerModuleSettings moduleSettings = RModuleUtil.getInstance().getRubyModuleSettings(module);

            if (moduleSettings != null) {
                for (String path : moduleSettings.getLoadPaths()) {
                    VirtualFile vFile = LocalFileSystem.getInstance().findFileByPath(path);
                    // Outside unit-test mode only paths found on the local file system pass; in
                    // tests a missing path gets a second lookup in the temp file system, and the
                    // inner null check drops it if that also fails.
                    if ((vFile != null) || ApplicationManager.getApplication().isUnitTestMode()) {
                        // in tests, fall back to the temp file system
                        if (vFile == null)
                            vFile = TempFileSystem.getInstance().findFileByPath(path);
                        if (vFile != null) {
                            loadPath.add(vFile);
                        }
                    }
                }
            }
        }
        return loadPath;
    }

    @Nullable
    public static Sdk findSdkForBuiltInSymbol(PsiFile file) {
        Sdk sdk = null;

        VirtualFile vFile = file.getVirtualFile();

        if (vFile == null) return null;

        final Module module = ModuleUtilCore.findModuleForPsiElement(file);
        if (module == null) {
            final Project project = file.getProject();
            final ProjectFileIndex projectFileIndex = ProjectRootManager.getInstance(project).getFileIndex();
            final List<OrderEntry> orderEntries = projectFileIndex.getOrderEntriesForFile(vFile);
            // The label lets the inner provider loop end both loops at once; the plain break below
            // already sits directly in the outer loop. If no entry yields a Ruby SDK, sdk holds
            // whatever the last lookup returned, which may be null or a non-Ruby SDK.
            entries:
            for (OrderEntry orderEntry : orderEntries) {
                if (orderEntry instanceof JdkOrderEntry) {
                    sdk = ((JdkOrderEntry) orderEntry).getJdk();
                    if (RubySdkUtil.isRubySDK(sdk)) {
                        break;
                    }

                } else {
                    for (RubySupportProvider provider : Extensions.getExtensions(RubySupportProvider.EP_NAME)) {
                        sdk = provider.findRubySdkFromOrderEntry(orderEntry);
                        if (RubySdkUtil.isRubySDK(sdk)) {
                            break entries;
                        }
                    }
                }
            }

            // Whenever some project module has Ruby support, its SDK replaces whatever the scan
            // above found, so the scan result is returned only when no such module exists.
            final Module moduleWithSdkWithStubs = RModuleUtil.getInstance().getModuleWithRubySupport(project);
            if (moduleWithSdkWithStubs != null) {
                sdk = RModuleUtil.getInstance().findRubySdkForModule(moduleWithSdkWithStubs);
            }
        } else {
            sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
        }
        return sdk;
    }

    @Nullable
    public static VirtualFile getBuiltinFile(@NotNull Sdk sdk) {
        String folderName = RubySdkUtil.getStubsFolder(sdk);
        String builtinFileName = ((RubySdkType) sdk.getSdkType()).getBuiltinsName();
        for (VirtualFile file : RubySdkUtil.getSdkRoots(sdk)) {
            if (file.getName().equals(folderName)) {
                VirtualFile builtinFile = file.findChild(builtinFileName);
                if (builtinFile != null && builtinFile.isValid()) {
                    return builtinFile;
                }
            }
        }

        return null;
    }


    /**
     * Empty or single-element collections, and any collection when map is null, are returned as
     * given; otherwise a sorted copy is returned and the input collection is not modified.
     */
    public static <T extends RPsiElement> Collection<T> sortByProcessingOrder(@NotNull Collection<T> elements, @Nullable final RubyProcessedFilesMap map) {
        if (!elements.isEmpty() && elements.size() != 1 && map != null) {
            List<T> list = new ArrayList<T>(elements);
            ContainerUtil.quickSort(list, map.getComparator());
            return list;

        } else {
            return elements;
        }
    }

    /**
     * True only if dir belongs to a module with Ruby support and its path string equals one
     * configured load path exactly; the comparison is textual, so a different spelling of the same
     * directory does not match.
     */
    public static boolean isLoadPathRoot(PsiElement dir) {
        Module module = ModuleUtilCore.findModuleForPsiElement(dir);
        if (module == null || !RModuleUtil.getInstance().hasRubySupport(module)) {
            return false;
        }
        RSupportPerModuleSettings moduleSettings = RModuleUtil.getInstance().getRubyModuleSettings(module);
        if (moduleSettings == null) return false;
        for (String path : moduleSettings.getLoadPaths()) {
            // The cast requires dir to be a PsiDirectory; any other element throws
            // ClassCastException here.
            if (path.equals(((PsiDirectory) dir).getVirtualFile().getPath())) {
                return true;
            }
        }
        return false;
    }

}
