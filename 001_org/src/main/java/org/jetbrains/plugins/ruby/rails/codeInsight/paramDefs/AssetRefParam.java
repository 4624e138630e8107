/*
 * Supplies completion, resolution, rename and bind text, and an unresolved-value warning for a
 * method argument that names an asset file. When the Rails app has Sprockets assets enabled, a
 * SprocketsReferenceSet built from the argument text is tried first. If that is not available, or
 * finds nothing, the code falls back to the public root and a standard directory located through
 * the getter name given at construction. getExpectedPath and stripRootAndExtension are the two
 * directions of one mapping: a leading slash means relative to the public root, no slash means
 * relative to the standard directory, and the extension is left off unless the assets group
 * requires it.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.util.ArrayUtil;
import com.intellij.util.NullableFunction;
import com.intellij.util.PathUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.actions.CreateNamedFileFix;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.AssetsGroup;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.SprocketsReference;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.SprocketsReferenceSet;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.SprocketsUtil;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.nameConventions.ViewsConventions;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.descgen.Formatter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;

/**
 * For classes that extend <code>ParamDefBase</code> and follow to the "naming convention" (present real file should be
 * located in folder "public" or "app/assets" folders with passed parameter's name) this class contains standard methods
 * for returning all variants for method's param, resolve param's value, inspect param's value and etc.
 */
public class AssetRefParam extends ParamDefBase {
    /**
     * Name of the path getter handed to railsStdPathsFile to find the directory that values
     * without a leading slash are relative to.
     */
    private final String stdPathGetter;
    /**
     * Bundle key of the unresolved-value warning; it receives the element's text presentation as
     * its single argument.
     */
    private final String messageKey;
    /**
     * When false, the warning never carries the create-file fix.
     */
    private final boolean withFix;
    /**
     * Copied from the assets group; when true, values must include the extension, so resolve never
     * appends one and rename and stripping keep it.
     */
    private final boolean requiresExtension;
    private final String groupName;
    /**
     * Extensions in preference order: resolve tries them in array order, and the create-file fix
     * uses the first one.
     */
    private final String[] supportedFileTypes;

    public AssetRefParam(String stdPathGetter, String messageKey, AssetsGroup assetsGroup) {
        this(stdPathGetter, messageKey, assetsGroup, true);
    }

    public AssetRefParam(String stdPathGetter, String messageKey, AssetsGroup assetsGroup, boolean withFix) {
        this.supportedFileTypes = assetsGroup.getSupportedFileTypes();
        this.stdPathGetter = stdPathGetter;
        this.messageKey = messageKey;
        this.withFix = withFix;
        this.requiresExtension = assetsGroup.requiresExtension();
        this.groupName = assetsGroup.getName();
    }

    @Override
    public Collection<? extends LookupElement> getAllVariants(ParamContext context) {
        RPsiElement element = context.getValueElement();

        // Do not provide variants for RSymbols
        if (element instanceof RSymbol) {
            return null;
        }

        // Sprockets completion: variants come from the last segment of the reference set and are
        // returned only if at least one is found; an empty result falls through to the file scan
        // below.
        final RailsApp app = railsApp(context);
        if (app != null && SprocketsUtil.areAssetsEnabled(app)) {
            HashSet<LookupElement> variants = new HashSet<LookupElement>();
            final SprocketsReferenceSet referenceSet = createSprocketsReferenceSet(context);
            final FileReference lastReference = referenceSet.getLastReference();

            if (lastReference != null) {
                final Object[] lookupElements = lastReference.getVariants();
                final String pathString = referenceSet.getPathString();
                String parentPath = PathUtil.getParentPath(pathString);
                // Re-attaches the directory part already typed, since the last reference lists
                // only names inside it. For "icons/ar" the prefix is "icons/", and a bare "ar"
                // gets none. For "/ar" the parent is empty but the separator is still added, which
                // keeps the leading slash.
                final String prefix = (parentPath.isEmpty() && !pathString.startsWith("/")) ? "" : parentPath + referenceSet.getSeparatorString();
                for (Object el : lookupElements) {
                    String name = null;
                    // Builder variants carry a display string that may differ from the file name,
                    // so that string becomes the name and the wrapped object is what gets
                    // type-checked.
                    if (el instanceof LookupElementBuilder) {
                        name = ((LookupElementBuilder) el).getLookupString();
                        el = ((LookupElementBuilder) el).getObject();
                    }
                    if (el instanceof PsiFileSystemItem) {
                        variants.add(LookupElementBuilder.create(prefix + (name == null ? ((PsiFileSystemItem) el).getName() : name)).withIcon(((PsiFileSystemItem) el).getIcon(0)));
                    }
                }
            }

            if (!variants.isEmpty()) {
                return variants;
            }
        }

        // Fallback scan: both the public root and the standard directory must exist, otherwise no
        // variants are offered at all.
        final VirtualFile root = findPublicRoot(context);
        if (root == null) {
            return null;
        }
        final String publicRootPath = root.getPath();
        final VirtualFile stdPathFile = findStdPathsFile(context);
        if (stdPathFile == null) {
            return null;
        }
        final String stdRootPath = stdPathFile.getPath();
        // Every file under the public root whose lower-cased extension is supported becomes a
        // string item, named the way a reference would write it; any other file maps to null.
        return collectFiles(context.getProject(), root, new NullableFunction<VirtualFile, Object>() {
            @Override
            public Object fun(VirtualFile virtualFile) {
                String fileExtension = virtualFile.getExtension();

                if (fileExtension != null && ArrayUtil.contains(fileExtension.toLowerCase(), supportedFileTypes)) {
                    String fileName = stripRootAndExtension(virtualFile, publicRootPath, stdRootPath);
                    return createLookupItem(context, fileName, LookupItemType.String,
                            FileTypeManager.getInstance().getFileTypeByFile(virtualFile).getIcon());
                }

                return null;
            }
        });
    }

    @Override
    public PsiElement resolveReference(ParamContext context) {
        // Sprockets resolution wins when it finds a file; otherwise the plain file-system rules
        // below apply, even with assets enabled.
        final RailsApp app = railsApp(context);
        if (app != null && SprocketsUtil.areAssetsEnabled(app)) {
            final PsiFileSystemItem result = createSprocketsReferenceSet(context).resolve();
            if (result != null) {
                return result;
            }
        }

        // Passing true always takes the slash-based branch of getExpectedPath, never the
        // app/assets folder.
        final Pair<String, VirtualFile> pathPair = getExpectedPath(context, true);
        final String expectedPath = pathPair.getFirst();
        final VirtualFile stdDirectory = pathPair.getSecond();

        if (stdDirectory == null) return null;

        // A value that already ends in a supported extension, such as "logo.png" when png is
        // supported, is looked up exactly as written.
        for (String ext : supportedFileTypes) {
            if (expectedPath.matches(".+\\." + ext)) {
                PsiFile psiFile = findPsiFile(context, stdDirectory.findFileByRelativePath(expectedPath));
                if (psiFile != null) {
                    return psiFile;
                }
            }
        }

        // When extensions are mandatory, a bare name never resolves.
        if (requiresExtension) {
            return null;
        }

        // Otherwise each extension is appended in array order and the first existing file wins:
        // with types {"css", "scss"} and value "main", main.css is chosen over main.scss.
        for (String ext : supportedFileTypes) {
            PsiFile psiFile = findPsiFile(context, stdDirectory.findFileByRelativePath(expectedPath + "." + ext));
            if (psiFile != null) {
                return psiFile;
            }
        }

        return null;
    }

    /**
     * Public root directory, the base for values that start with a slash.
     */
    @Nullable
    private static VirtualFile findPublicRoot(ParamContext context) {
        return railsStdPathsFile(context, "getPublicRootURL");
    }

    @Nullable
    private VirtualFile findStdPathsFile(ParamContext context) {
        return railsStdPathsFile(context, stdPathGetter);
    }

    @Override
    public Map<String, String> getDescription(Formatter f) {
        return wrapDescription("list of stylesheets files in "
                + f.monospaced("#{RAILS_ROOT}/public/stylesheets"));
    }

    @Override
    public String handleRename(ParamContext context, String newName) {
        // Keeps the directory part of the current value and replaces only its last segment. With
        // extensions required, "icons/old" renamed to "new.png" becomes "icons/new.png"; otherwise
        // the new name first goes through ViewsConventions.
        RPsiElement rpe = context.getValueElement();
        String value = RubyPsiUtil.getInstance().getElementText(rpe);
        final String parentDir = PathUtil.getParentPath(value);
        String prefix = StringUtil.isEmpty(parentDir) ? "" : parentDir + '/';

        if (this.requiresExtension) {
            return prefix + newName;
        }
        return prefix + ViewsConventions.getViewOrLayoutNameByFileName(newName);
    }

    /**
     * Builds the reference text that points to the given file.
     */
    @Override
    public String handleBindToElement(ParamContext context,
                                                               PsiElement element) {
        // Only files can be bound. For Rails 3.1 or newer, the text joins the parent of the file's
        // path relative to the reference set, the set's separator, and the text the last reference
        // builds for the file name.
        if (element instanceof PsiFile) {
            final Module module = context.getModule();
            final VirtualFile file = ((PsiFile) element).getVirtualFile();
            if (file != null && RailsUtil.isRails31OrHigher(module)) {
                final SprocketsReferenceSet referenceSet = createSprocketsReferenceSet(context);
                final FileReference lastReference = referenceSet.getLastReference();
                if (lastReference != null && lastReference instanceof SprocketsReference) {
                    final PsiFileSystemItem item = (PsiFileSystemItem) element;

                    String relativePath = PathUtil.getParentPath(referenceSet.getRelativePathForFile(item));
                    final String newFileName = ((SprocketsReference) lastReference).createReferenceTextForFileName(file.getName(), item);
                    return relativePath.isEmpty() ? newFileName : relativePath + referenceSet.getSeparatorString() + newFileName;
                }
            } else {
                // Reached for older Rails or when the PSI file has no virtual file; the null
                // checks below then return null in the latter case. Otherwise the file path is
                // returned with its roots stripped.
                final VirtualFile publicRoot = findPublicRoot(context);
                final VirtualFile stdPathFile = findStdPathsFile(context);

                if (file != null && publicRoot != null && stdPathFile != null) {
                    return stripRootAndExtension(file, publicRoot.getPath(), stdPathFile.getPath());
                }
            }
        }
        return null;
    }

    /**
     * Splits the value into the path to look up and the folder it is relative to. With needResolve
     * false and assets enabled, the folder is the group's child of app/assets (null if either is
     * missing) and the text is kept unchanged, leading slash included. Otherwise a leading slash
     * is removed and the public root is used; without one, the standard directory is used.
     */
    protected Pair<String, VirtualFile> getExpectedPath(ParamContext context, boolean needResolve) {
        String expectedPath = elementText(context);

        final RailsApp app = railsApp(context);
        final VirtualFile containingFolder;

        if (!needResolve && app != null && SprocketsUtil.areAssetsEnabled(app)) {
            final VirtualFile appAssets = railsStdPathsFile(context, "getAppAssetsRootURL");

            containingFolder = appAssets != null ? appAssets.findChild(groupName) : null;
        } else {
            // Strip leading /
            if (!expectedPath.isEmpty() && expectedPath.charAt(0) == '/') {
                expectedPath = expectedPath.substring(1);
                containingFolder = findPublicRoot(context);
            } else {
                containingFolder = findStdPathsFile(context);
            }
        }
        return Pair.create(expectedPath, containingFolder);
    }

    @Override
    public InspectionResult warningInspection(ParamContext context,
                                                               RPsiElement element) {
        // The fix is offered only when withFix is set, a folder and a project exist, and the
        // folder maps to a PsiDirectory; every other path returns a plain warning. Passing false
        // lets the fix target app/assets/<group> when assets are enabled.
        String warningMessage = RBundle.message(messageKey, new Object[]{ParamDef.getTextPresentationForPsiElement(element)});
        final Pair<String, VirtualFile> pathPair = getExpectedPath(context, false);
        final String expectedPath = pathPair.getFirst();
        final VirtualFile containingFolder = pathPair.getSecond();
        final Project project = context.getProject();
        if (withFix && containingFolder != null && project != null) {
            PsiDirectory dir = PsiManager.getInstance(project).findDirectory(containingFolder);
            if (dir == null) {
                return InspectionResult.createWarningResult(element, warningMessage);
            }
            // Needs at least one supported type, the first of which is the default extension, and
            // a non-empty group name, whose last character is dropped: a group "images" gives
            // "image".
            return InspectionResult.createWarningResultWithFix(element, warningMessage, new CreateNamedFileFix(expectedPath, dir, "Ruby.AssetRefParam." + groupName, supportedFileTypes[0], groupName.substring(0, groupName.length() - 1)));
        }
        return InspectionResult.createWarningResult(element, warningMessage);
    }

    /**
     * Turns a file path into reference text by cutting the longer matching root: the standard
     * directory plus its separator, or the public root alone so that the leading slash survives.
     * With standard root "/app/public/images", the file "/app/public/images/logo.png" loses 19
     * characters to become "logo.png", or "logo" when extensions are not required;
     * "/app/public/x/a.png" gives "/x/a".
     */
    private String stripRootAndExtension(VirtualFile file, String publicRootPath, String stdRootPath) {
        String newPath = file.getPath();
        int length = 0;
        if (newPath.startsWith(stdRootPath)) {
            length = Math.max(length, stdRootPath.length() + 1);
        }
        if (newPath.startsWith(publicRootPath)) {
            length = Math.max(length, publicRootPath.length());
        }
        String extension = file.getExtension();
        int extLength = (requiresExtension || extension == null) ? 0 : extension.length() + 1;
        // If the cut reaches the path length, as when the file is the standard root itself,
        // nothing is cut from the front and only the extension is removed.
        if (length < newPath.length()) {
            newPath = newPath.substring(length, newPath.length() - extLength);
        } else {
            newPath = newPath.substring(0, newPath.length() - extLength);
        }
        return newPath;
    }

    @NotNull
    private SprocketsReferenceSet createSprocketsReferenceSet(@NotNull ParamContext context) {
        return new SprocketsReferenceSet(context.getValueElement(), elementText(context), 0, groupName, false, Conditions.<PsiFileSystemItem>alwaysFalse(), false, false, null);
    }
}
