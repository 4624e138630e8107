/*
 * Shared base for the parameter definitions of Rails-aware Ruby method calls. It sorts the
 * argument's value element into inspection results, finds Rails directories for the context's
 * module, and builds completion lookup items from files or entities. inspectReference runs the
 * resolve hook only for elements that inspectionEnabledFor accepts; any other element becomes a
 * probably-acceptable, not-applicable or ignored result. The collect helpers walk project content
 * under a root through ProjectFileIndex and turn each file into lookup items through a function
 * the caller supplies, prefixing names with relativePath. The root helpers return null when the
 * context has no module, and the collectors and finders turn a null root into an empty or null
 * result.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.codeInsight.daemon.quickFix.CreateFileFix;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentIterator;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.NullableFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.ParamDefResolveVisitor;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

/**
 * Subclasses can override resolveReferenceForInspectionHook, inspectionEnabledFor and
 * warningInspection to change inspection outcomes without rewriting inspectReference.
 */
public class ParamDefBase extends ParamDef {
    private static final Logger logger = Logger.getInstance(ParamDefBase.class);

    /**
     * The primitive check comes first, so an unresolved literal gets a warning. Non-primitive
     * elements are never resolved and fall through to the probably-acceptable, composite and
     * ignored checks, in that order.
     */
    @Override
    @NotNull
    public InspectionResult inspectReference(final ParamContext context) {
        final RPsiElement valueElement = context.getValueElement();
        if (inspectionEnabledFor(context)) {
            // Any non-null resolve target counts as success; the kind of element it resolves to is
            // not checked here.
            if (resolveReferenceForInspectionHook(context) != null) {
                return InspectionResult.createOkResult(valueElement);
            }

            return warningInspection(context, valueElement);
        } else if (ParamDefResolveVisitor.isProbablyAcceptible(valueElement)) {
            return InspectionResult.createProbablyAcceptibleResult(valueElement);
        } else if (ParamDefResolveVisitor.isCompositeElement(valueElement)) {
            // Composite values are reported as not applicable, naming string literals and symbols
            // as the accepted kinds.
            return InspectionResult.createNotApplicableResult(valueElement, "String literal", "Symbol");
        } else {
            // ignored
            return InspectionResult.createIgnoredResult(valueElement);
        }
    }

    /** Redefines resolve for inspection */
    @Nullable
    protected PsiElement resolveReferenceForInspectionHook(final ParamContext context) {
        // The default delegates to resolveReference, so an override changes only the inspection
        // path and not other callers of resolveReference.
        return resolveReference(context);
    }

    /**
     * Reached only when an inspected element failed to resolve; subclasses can override it to
     * return a more specific result.
     */
    public InspectionResult warningInspection(final ParamContext context, final RPsiElement valueElement) {
        return InspectionResult.createDefaultWarningResult(valueElement);
    }

    /**
     * By default only primitive value elements are resolved and can produce a warning.
     */
    protected boolean inspectionEnabledFor(final ParamContext context) {
        return ParamDefResolveVisitor.isPrimitiveElement(context.getValueElement());
    }

    /**
     * This helper and the root helpers below return null when the context carries no module, so
     * callers must handle a missing root.
     */
    @Nullable
    protected static RailsApp railsApp(final ParamContext context) {
        final Module module = context.getModule();
        return module != null ? RailsApp.fromModule(module) : null;
    }

    @Nullable
    protected VirtualFile viewRoot(final ParamContext context) {
        final RailsApp railsApp = railsApp(context);
        return railsApp != null ? railsApp.getViewsRoot() : null;
    }

    @Nullable
    protected static VirtualFile controllerRoot(final ParamContext context) {
        final Module module = context.getModule();
        return module != null ? RailsUtil.getControllersRoot(module) : null;

    }

    @Nullable
    protected static VirtualFile modelRoot(final ParamContext context) {
        final RailsApp railsApp = railsApp(context);
        return railsApp != null ? railsApp.getModelsRoot() : null;
    }

    @Nullable
    public static StandardRailsPaths moduleSettings(final ParamContext context) {
        final Module module = context.getModule();
        return module != null ? RailsFacetUtil.getRailsAppPaths(module) : null;
    }

    protected static String elementText(final ParamContext context) {
        return RubyPsiUtil.getInstance().getElementText(context.getValueElement());
    }

    /**
     * Returns an empty list, not null, for a null root, unlike collectLookupItems. The supplier
     * may return one LookupElement, a List whose LookupElement members are kept and other members
     * skipped, or null to skip the file.
     */
    @NotNull
    public static List<LookupElement> collectFiles(final Project project, final VirtualFile root,
                                   NullableFunction<VirtualFile, Object> lookupSupplier) {
        if (root == null) {
            return Collections.emptyList();
        }
        final ProjectFileIndex fileIndex = ProjectRootManager.getInstance(project).getFileIndex();
        final List<LookupElement> result = new ArrayList<LookupElement>();
        final ContentIterator contentIterator = new ContentIterator() {
            @Override
            public boolean processFile(VirtualFile file) {
                // Directories are visited by the iterator but produce no items.
                if (!file.isDirectory()) {
                    Object lookup = lookupSupplier.fun(file);
                    if (lookup instanceof List) {
                        final List lookups = (List) lookup;
                        for(Object item : lookups) {
                            if (item!= null && item instanceof LookupElement) {
                                addIfNonEmpty((LookupElement) item, result);
                            }
                        }
                    } else if (lookup != null) {
                        // A non-list, non-null result is cast directly, so the supplier must
                        // return a LookupElement in this case.
                        addIfNonEmpty((LookupElement) lookup, result);
                    }
                }

                // Continue
                return true;
            }
        };

        // Only files the project index treats as content under root reach the iterator; returning
        // true keeps the walk going to the end.
        fileIndex.iterateContentUnderDirectory(root, contentIterator);
        return result;
    }

    /**
     * Items whose lookup string is null or empty are dropped.
     */
    private static void addIfNonEmpty(final LookupElement element, final List<LookupElement> result) {
        if (!StringUtil.isEmpty(element.getLookupString())) {
            result.add(element);
        }
    }

    /**
     * Shorthand that uses LookupItemType.String.
     */
    @Nullable
    public static List<LookupElement> collectLookupItems(ParamContext context,
                                                         VirtualFile file, NullableFunction<VirtualFile, String> queryStringSuplier) {
        return collectLookupItems(context, file, LookupItemType.String, queryStringSuplier);
    }

    /**
     * Returns null for a null root. Each file with a non-null supplier result becomes one item:
     * its text is the relative directory path plus that result, and its icon comes from the file's
     * type. For example, root views, file views/users/show.html.erb and supplier result "show"
     * give "users/show".
     */
    @Nullable
    public static List<LookupElement> collectLookupItems(final ParamContext context,
                                                         final VirtualFile root,
                                                         final LookupItemType type,
                                                         final NullableFunction<VirtualFile, String> queryStringSuplier) {
        if (root == null) {
            return null;
        }
        final ProjectFileIndex fileIndex = ProjectRootManager.getInstance(context.getProject()).getFileIndex();
        final List<LookupElement> result = new LinkedList<LookupElement>();
        final ContentIterator contentIterator = new ContentIterator() {
            @Override
            public boolean processFile(VirtualFile file) {
                if (!file.isDirectory()) {
                    final String name = (String) queryStringSuplier.fun(file);
                    if (name != null) {
                        // The concatenated text is never null, so createLookupItem does not yield
                        // null here.
                        result.add(createLookupItem(context,
                                relativePath(root, file) + name,
                                type,
                                FileTypeManager.getInstance().getFileTypeByFile(file).getIcon()
                        ));
                    }
                }

                // Continue
                return true;
            }
        };

        fileIndex.iterateContentUnderDirectory(root, contentIterator);
        return result;
    }

    /**
     * Collects lookup items for logic entity. Doesn't use {@link com.intellij.openapi.roots.ContentIterator}
     * */
    @Nullable
    public static List<LookupElement> collectLookupItemsFromList(final ParamContext context,
                                                                 final Collection entities,
                                                                 final NullableFunction<Object, Pair<String, Icon>> queryStringSuplier) {
        return collectLookupItemsFromList(context, entities, LookupItemType.String, queryStringSuplier);
    }

    /**
     * Collects lookup items for logic entity. Doesn't use {@link com.intellij.openapi.roots.ContentIterator}
     * */
    @Nullable
    public static List<LookupElement> collectLookupItemsFromList(final ParamContext context,
                                                                 final Collection entities,
                                                                 final LookupItemType type,
                                                                 final NullableFunction<Object, Pair<String, Icon>> queryStringSuplier) {
        // Null entities give null. An entity whose pair, or whose pair text, is null is skipped;
        // the pair's icon may be null.
        if (entities == null) {
            return null;
        }
        final List<LookupElement> result = new LinkedList<LookupElement>();
        for (final Object obj : entities) {
            final Pair<String, Icon> pair = queryStringSuplier.fun(obj);
            if (pair != null && pair.getFirst() != null) {
                result.add(createLookupItem(context, pair.getFirst(), type, pair.getSecond()));
            }

        }
        return result;
    }

    /**
     * Precondition: file lies somewhere below root. The names of the directories between them are
     * each followed by "/", and the file's own name is not included. A file directly under
     * root gives "".
     */
    public static String relativePath(final VirtualFile root, final VirtualFile file) {
        VirtualFile parent = file;
        String rel = "";
        // Walks up one parent at a time and prepends each ancestor's name until the next parent is
        // root. For root R and file R/a/b/f.rb, "b/" is prepended first, then "a/" to give "a/b/",
        // and then a's parent is R, so the loop stops.
        while(!Comparing.equal(parent.getParent(), root)) {
            rel = parent.getParent().getName() + "/" + rel;
            parent = parent.getParent();
        }
        return rel;
    }

    @Nullable
    public static LookupElement createLookupItem(final ParamContext context, final String name,
                                                 final Icon icon) {
        return createTypedLookupItem(context, name, null, LookupItemType.String, icon);
    }

    @Nullable
    public static LookupElement createLookupItem(final ParamContext context, final String text,
                                                 final LookupItemType type, final Icon icon) {
        return createTypedLookupItem(context, text, null, type, icon);
    }

    /**
     * Null text yields null; otherwise the item is built for the context's value element with the
     * optional hint.
     */
    @Nullable
    public static LookupElement createTypedLookupItem(final ParamContext context, final String text,
                                                      @Nullable final String hint,
                                                      final LookupItemType type, final Icon icon) {
        return text != null ?
                ParamDefImplUtil.createSimpleLookupItem(text, hint, type, context.getValueElement(), icon) : null;
    }

    @Nullable
    public static PsiFile findPsiFile(final ParamContext context, final VirtualFile file) {
        final Project project = context.getProject();
        // A null file or a null project gives null.
        if (file == null || project == null) {
            return null;
        }

        return PsiManager.getInstance(project).findFile(file);
    }
    @Nullable
    public static PsiFile findPsiFileUnder(final ParamContext context, final VirtualFile root,
                                     final String relativeToRootPath) {
        if (root == null) {
            return null;
        }

        VirtualFile file = root;
        // Each "/"-separated segment is looked up as a child of the previous one. For example,
        // "layouts/app.html.erb" descends into layouts and then finds app.html.erb; any missing
        // segment returns null.
        for(String part : relativeToRootPath.split("/")) {
            file = file.findChild(part);
            if (file == null) {
                return null;
            }
        }
        return findPsiFile(context, file);
    }

    /**
     * Returns the directory for one of the standard Rails paths, selected by the name of its getter.
     * */
    @Nullable
    public static VirtualFile railsStdPathsFile(final ParamContext context,
                                                final String methodName) {
        final Module module = context.getModule();
        if (module == null) {
            return null;
        }
        final StandardRailsPaths settings = RailsFacetUtil.getRailsAppPaths(module);
        if (settings == null) {
            return null;
        }

        // Only the five getter names below are recognised; any other name logs an error.
        String url = "";
        if(methodName.equals("getImagesRootURL")) {
            url = settings.getImagesRootURL();
        } else if(methodName.equals("getJavascriptsRootURL")) {
            url = settings.getJavascriptsRootURL();
        } else if(methodName.equals("getStylesheetsRootURL")) {
            url = settings.getStylesheetsRootURL();
        } else if(methodName.equals("getPublicRootURL")) {
            url = settings.getPublicRootURL();
        } else if(methodName.equals("getAppAssetsRootURL")) {
            url = settings.getAppAssetsRootURL();
        } else {
            logger.error("Unresolved method name: " + methodName);
        }
        // The chosen URL is resolved through the virtual file system, giving null if no file
        // exists there.
        return VirtualFileManager.getInstance().findFileByUrl(url);
    }

    /**
     * Puts the whole description under a single key in a sorted map.
     */
    public static TreeMap<String, String> wrapDescription(final String description) {
        final TreeMap<String, String> info = new TreeMap<String, String>();
        info.put("", description);
        return info;
    }

    /**
     * Resolves a message key from the Ruby plugin bundle, filling in params.
     */
    public static String rBundleMsg(final String key, final String... params) {
        return RBundle.message(key, params);
    }
    /**
     * Returns null when root, the project, or the PSI directory for root is missing; otherwise
     * returns a fix that creates fileName inside root.
     */
    @Nullable
    public static CreateFileFix buildCreateFileFix(final ParamContext context,
                                                   final String fileName,
                                                   final VirtualFile root) {
        final Project project = context.getProject();
        if (root == null || project == null) {
            return null;
        }

        final PsiDirectory dir = PsiManager.getInstance(project).findDirectory(root);
        if (dir == null) {
            return null;
        }

        return new CreateFileFix(false, fileName, dir);
    }
}
