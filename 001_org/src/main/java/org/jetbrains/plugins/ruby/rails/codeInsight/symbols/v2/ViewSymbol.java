/*
 * Builds the Ruby symbol for a Rails view template. It supplies what code in the view can see:
 * instance variables, partial locals, helper methods, builder objects and named routes, plus the
 * helper modules the view implicitly includes. processChildrenInner drives a processor through
 * processViewChildren, which gathers controller instance fields, locals passed by render calls
 * that target this partial, synthetic page/xml/json fields, and helper_method declarations up the
 * owner's class chain. Each step returns false to stop the whole walk once the processor asks to
 * stop. getImplicitIncludes gathers the mixins, and PartialLocalSymbol works out a local's type
 * lazily from the render call that passed it.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2;

import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.RailsCallTypeProvider;
import org.jetbrains.plugins.ruby.rails.codeInsight.RailsSymbolTypes;
import org.jetbrains.plugins.ruby.rails.codeInsight.RenderCallIndex;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsBaseView;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsLayout;
import org.jetbrains.plugins.ruby.rails.model.RailsLayoutOrView;
import org.jetbrains.plugins.ruby.rails.model.RailsMailer;
import org.jetbrains.plugins.ruby.rails.model.RailsPartialView;
import org.jetbrains.plugins.ruby.rails.model.RailsViewOwner;
import org.jetbrains.plugins.ruby.rails.nameConventions.ViewsConventions;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyOverrideImplementUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RTypedSyntheticSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolWithImplicitMixins;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.TypedPsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolPsiProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.TopLevelSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections.RCollectionType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RDynamicType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RQualifiedName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtilCore;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyClassModuleNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;
import org.jetbrains.plugins.ruby.utils.NamingConventions;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;

/**
 * Symbol for one view file, wrapping the view's top-level Ruby container; its children and
 * implicit mixins come from the view model held in view.
 */
public class ViewSymbol extends TopLevelSymbol implements SymbolWithImplicitMixins {

    /**
     * Rails view model this symbol stands for; owner, app and file lookups all go through it.
     */
    private final RailsBaseView view;

    public ViewSymbol(final RailsBaseView view, RTopLevelContainer container) {
        super(container);
        this.view = view;
    }

    /**
     * Inherited children come first, then view-specific ones, then the app's named routes; a false
     * from any stage skips the remaining stages and is passed up to the caller.
     */
    @Override
    protected boolean processChildrenInner(final SymbolPsiProcessor processor, PsiElement parent) {
        if (!super.processChildrenInner(processor, parent)) return false;
        if (!processViewChildren((Processor<Symbol>) processor, view, this)) return false;
        if (!RailsClassModuleSymbol.processNamedRoutes((Processor<Symbol>) processor, this, view.getApp())) return false;
        return true;
    }

    /**
     * Stages run in a fixed order: owner instance variables, partial locals, controller-family
     * instance variables, synthetic template fields, then helper methods up the owner hierarchy.
     * Each stage's false return ends the walk at once.
     */
    private static boolean processViewChildren(final Processor<Symbol> processor, final RailsBaseView view, final Symbol viewSymbol) {
        if (!processOwnerInstanceVars(view, processor))
            return false;
        // Partial locals are offered for a RailsPartialView and for a layout or view that reports
        // itself as a partial.
        if (view instanceof RailsPartialView || view instanceof RailsLayoutOrView && ((RailsLayoutOrView) view).isPartial()) {
            if (!processPartialLocals(view, processor, viewSymbol))
                return false;
        }
        // For layouts and shared partials, instance variables come from every class derived from
        // the application controller, not only from the view's owner.
        if (view instanceof RailsLayout || (view instanceof RailsPartialView && ((RailsPartialView) view).isSharedPartialView())) {
            final RailsController applicationController = view.getApp().getApplicationController();
            if (applicationController != null) {
                final Set<RContainer> derivedContainers = new HashSet<RContainer>();
                // The HashSet drops containers reported twice; containers that are not classes, or
                // classes that are not controllers, are skipped in the loop below.
                RubyOverrideImplementUtil.addDerivedModulesOrClasses(applicationController.getRClass(), derivedContainers);
                for (RContainer container : derivedContainers) {
                    final RailsController controller = container instanceof RClass ? RailsController.fromClass((RClass) container) : null;
                    if (controller != null && !processInstanceVarsFromController(processor, controller, view.getPsiFile()))
                        return false;
                }
            }
        }
        // The synthetic field depends on the template kind: page for RJS, xml for Builder, json
        // for Jbuilder.
        if (view.isRJS() && !processPageField(viewSymbol, processor))
            return false;

        if (view.isBuilder() && !processBuilderSymbols(viewSymbol, processor))
            return false;

        if (view.isJBuilder() && !processJBuilderSymbols(viewSymbol, processor))
            return false;

        // Helper methods declared with helper_method in the owner class or its ancestors are
        // offered last.
        if (!processOwnerHierarchy(viewSymbol, view.getViewOwner(), processor))
            return false;
        return true;
    }

    private static boolean processPartialLocals(RailsBaseView view, Processor<Symbol> processor, Symbol viewSymbol) {
        final String viewName = view.getName();
        // The leading underscore of a partial's file name is dropped, so a view named "_item"
        // yields the implicit local "item"; a name without the underscore is used unchanged.
        final String localName = viewName.startsWith("_") ? viewName.substring(1) : viewName;
        RTopLevelContainer container = findTopLevelContainer(view.getPsiFile());
        // Without a Ruby tree for the view there is nothing to attach locals to. Returning true
        // here lets processViewChildren go on.
        if (container == null) return true;
        final RailsApp app = view.getApp();
        // This first local is tied to the whole Ruby container of the file;
        // PartialLocalSymbol.getType later resolves its type from the render calls that target
        // this file.
        if (!processor.process(new PartialLocalSymbol<RTopLevelContainer>(container, localName, viewSymbol, app))) return false;
        // A false from the inner processor ends the render-call scan, and this method then
        // returns false.
        return processRenderCalls(app, container.getContainingFile(), new Processor<RCall>() {
            @Override
            public boolean process(RCall call) {
                // each local passed to the partial by a render call becomes a symbol of the view
                for (RPsiElement argument : call.getArguments()) {
                    if (!(argument instanceof RAssocList)) continue;
                    for (RPsiElement element : ((RAssocList) argument).getElements()) {
                        // Only the hash under the "locals" key is read. For example, render
                        // partial: "item", locals: {count: 3} yields a symbol "count" that points
                        // at the expression 3. Entries with a missing key or value are skipped.
                        if (!(element instanceof RAssoc) || !"locals".equals(((RAssoc) element).getKeyText())) continue;
                        final RPsiElement locals = ((RAssoc) element).getValue();
                        if (!(locals instanceof RAssocList)) continue;
                        for (RPsiElement local : ((RAssocList) locals).getElements()) {
                            if (!(local instanceof RAssoc)) continue;
                            final String name = ((RAssoc) local).getKeyText();
                            final RPsiElement value = ((RAssoc) local).getValue();
                            if (name == null || value == null) continue;
                            if (!processor.process(new PartialLocalSymbol<RPsiElement>(value, name, viewSymbol, app)))
                                return false;
                        }
                    }
                }
                return true;
            }
        });
    }

    @Nullable
    private static RTopLevelContainer findTopLevelContainer(PsiFile file) {
        // Asks the file's view provider for its Ruby tree first, since a template file can hold
        // trees for several languages. If that gives nothing, the first direct child that is an
        // RTopLevelContainer is used. Returns null for a null file.
        RTopLevelContainer container = file != null ? (RTopLevelContainer) file.getViewProvider().getPsi(RubyLanguage.INSTANCE) : null;
        if (container == null && file != null) {
            for (PsiElement element : file.getChildren()) {
                if (element instanceof RTopLevelContainer) {
                    container = (RTopLevelContainer) element;
                    break;
                }
            }
        }
        return container;
    }

    private static boolean processOwnerInstanceVars(RailsBaseView view, Processor<Symbol> processor) {
        return processInstanceVarsFromController(processor, view.getViewOwner(), view.getPsiFile());
    }

    /**
     * Returns true, letting the caller go on, when there is no controller or no symbol for its
     * class. Otherwise each INSTANCE_FIELD child visible from placeOfUsage is fed to the processor
     * until the processor returns false.
     */
    public static boolean processInstanceVarsFromController(Processor<Symbol> processor, RailsViewOwner controller, PsiElement placeOfUsage) {
        final Symbol ownerSymbol = controller != null ? SymbolUtil.getSymbolByContainer(controller.getRClass()) : null;
        return ownerSymbol == null || ContainerUtil.process(ownerSymbol.getChildren(Type.INSTANCE_FIELD, placeOfUsage), processor);
    }

    /**
     * RJS templates get a page reader with the empty type, so it resolves by name but carries no
     * members.
     */
    private static boolean processPageField(Symbol viewSymbol, Processor<Symbol> processor) {
        return processor.process(new RTypedSyntheticSymbol(viewSymbol.getProject(),
                "page", Type.FIELD_READER, viewSymbol, REmptyType.INSTANCE, 0));
    }

    /**
     * The xml reader is typed as a dynamic instance of Builder::XmlMarkup. If that class is not
     * found, nothing is added and the walk goes on.
     */
    private static boolean processBuilderSymbols(Symbol root, Processor<Symbol> processor) {
        final Symbol xmlMarkup = SymbolUtil.findSymbol(root.getProject(), Type.CLASS, "Builder::XmlMarkup", null);
        if (xmlMarkup != null) {
            final RDynamicType type = RTypeUtil.createDynamicType(xmlMarkup, Context.INSTANCE);
            return processor.process(new RTypedSyntheticSymbol(root.getProject(), "xml", Type.FIELD_READER, root, type, 0));
        }
        return true;
    }

    /**
     * Same as the Builder case, using JbuilderTemplate for the json reader.
     */
    private static boolean processJBuilderSymbols(@NotNull Symbol root, @NotNull Processor<Symbol> processor) {
        final Symbol json = SymbolUtil.findSymbol(root.getProject(), Type.CLASS, "JbuilderTemplate", null);
        if (json != null) {
            final RDynamicType type = RTypeUtil.createDynamicType(json, Context.INSTANCE);
            return processor.process(new RTypedSyntheticSymbol(root.getProject(), "json", Type.FIELD_READER, root, type, 0));
        }
        return true;
    }

    /**
     * Follows the first resolved superclass from the owner's class upward. When no superclass
     * resolves, currentClass is left unchanged; it is then already in allClasses, so the loop
     * check ends the walk. The visited set also stops cycles, and so does reaching a class outside
     * any module.
     */
    private static boolean processOwnerHierarchy(Symbol symbol, RailsViewOwner owner, Processor<Symbol> processor) {
        RClass currentClass = owner != null ? owner.getRClass() : null;
        Set<RClass> allClasses = new HashSet<RClass>();
        while (currentClass != null && !isNotInModule(currentClass, allClasses)) {
            allClasses.add(currentClass);
            if (!processClassHelperMethods(processor, symbol, currentClass)) return false;
            List<RClass> superClasses = currentClass.resolveSuperClass(currentClass);
            if (superClasses.size() > 0)
                currentClass = superClasses.get(0);
        }
        return true;
    }

    /**
     * For each helper_method declaration in the class, the real instance method of that name is
     * looked up in the class hierarchy. The INSTANCE_PRIVATE context lets private methods match.
     * The method is then re-exposed as an INSTANCE_METHOD child of the view symbol, pointing at
     * the method's PSI. Declarations with no name, no resolved method or no PSI are skipped.
     */
    private static boolean processClassHelperMethods(Processor<Symbol> processor, Symbol symbol, RClass clazz) {
        final Symbol classSymbol = SymbolUtil.getSymbolByContainer(clazz);
        if (classSymbol != null) {
            for (Symbol helperMethod : classSymbol.getChildren(RailsSymbolTypes.HELPER_METHOD_SYMBOL, clazz)) {
                String name = helperMethod.getName();
                if (name == null) continue;
                Symbol method = SymbolUtil.findSymbolInHierarchy(classSymbol, name, Type.INSTANCE_METHOD.asSet(), Context.INSTANCE_PRIVATE, null);
                if (method != null) {
                    PsiElement psiElement = method.getPsiElement();
                    if (psiElement != null && !processor.process(new PsiElementSymbol<PsiElement>(psiElement, name, Type.INSTANCE_METHOD, symbol)))
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * Views get no implicit superclasses or extends; all their mixins come through
     * getImplicitIncludes.
     */
    @Override
    @NotNull
    public Collection<Symbol> getImplicitSuperClasses() {
        return Collections.emptyList();
    }

    @Override
    @NotNull
    public Collection<Symbol> getImplicitExtends() {
        return Collections.emptyList();
    }

    @Override
    @NotNull
    public Collection<Symbol> getImplicitIncludes() {
        // A new list is built on every call, so each call reflects the current controllers and
        // helpers.
        ArrayList<Symbol> result = new ArrayList<Symbol>();
        collectImplicitIncludes(getProject(), result, view);
        return result;
    }

    private static void collectImplicitIncludes(Project project, Collection<Symbol> included, RailsBaseView view) {
        // ActionView::Base is included for every template except RJS and Builder ones.
        if (!view.isRJS() && !view.isBuilder()) {
            included.add(SymbolUtil.findSymbol(project, Type.CLASS, "ActionView::Base", null));
        }
        // Modules named by helper calls in the controller hierarchy come first, then every helper
        // of the app, then built-in helper modules, then the Rails module.
        addHelperCalls(included, view);
        for (RailsHelper helper : view.getApp().getAllHelpers()) {
            if (helper != null) {
                importHelper(included, helper);
            }
        }
        included.addAll(HelperSymbol.findBuiltInHelperModules(project));
        RailsClassModuleSymbol.includeRailsModule(project, included);
    }

    /**
     * Uses the same superclass walk and stop rules as processOwnerHierarchy, but scans each
     * class's structure elements for calls classed as HELPER_CALL. The class is marked visited
     * only after its calls are scanned.
     */
    private static void addHelperCalls(Collection<Symbol> included, RailsBaseView view) {
        RailsViewOwner controller = view.getViewOwner();
        RClass currentClass = controller != null ? controller.getRClass() : null;
        Set<RClass> allClasses = new HashSet<RClass>();
        while (currentClass != null && !isNotInModule(currentClass, allClasses)) {
            List<RPsiStructureElement> structureElements = currentClass.getStructureElements();
            for (RPsiStructureElement call : structureElements) {
                if (call instanceof RCall) {
                    RubyCallType callType = ((RCall) call).getCallType();
                    if (callType == RailsCallTypeProvider.HELPER_CALL) {
                        addHelpersFromCall(included, (RCall) call);
                    }
                }
            }
            allClasses.add(currentClass);
            List<RClass> superClasses = currentClass.resolveSuperClass(currentClass);
            if (superClasses.size() > 0)
                currentClass = superClasses.get(0);
        }
    }

    // true if the class was already visited or lies outside any module
    private static boolean isNotInModule(RClass clazz, Set<RClass> allClasses) {
        return allClasses.contains(clazz) || ModuleUtilCore.findModuleForPsiElement(clazz) == null;
    }

    /**
     * Resolves the helper's module by its module name in the helper's project and adds whatever
     * symbol lookup returns.
     */
    public static void importHelper(Collection<Symbol> included, @NotNull RailsHelper helper) {
        included.add(SymbolUtil.findSymbol(helper.getRModule().getProject(), Type.MODULE, helper.getModuleName(), null));
    }

    /**
     * Only helper calls inside the app's own files count. Underscored names name helpers: "all"
     * imports every helper, and another name such as "users" goes through findHelper. CamelCase
     * names are read as module paths; every class and module in the file found for that path is
     * included. Names of neither form are ignored.
     */
    private static void addHelpersFromCall(Collection<Symbol> included, RCall call) {
        final RailsApp app = RailsApp.fromPsiElement(call);
        if (app == null || !app.isInAppFile(call)) return;
        List<RQualifiedName> names = call.getCallArgumentsAsNames();
        for (RQualifiedName name : names) {
            final String m = name.getBaseName();
            if (NamingConventions.isInUnderscoredCaseExt(m)) {
                if (m.equals("all")) {
                    for (RailsHelper helper : app.getAllHelpers())
                        importHelper(included, helper);
                }
                else {
                    final RailsHelper helper = app.findHelper(m);
                    if (helper != null)
                        ViewSymbol.importHelper(included, helper);
                }
            }
            else if (NamingConventions.isInCamelCase(m)){
                final RFile file = findFileByPath(app, name.getPath());
                if (file != null) {
                    for (RContainer cont : RubyClassModuleNameIndex.getAll(app.getModule().getProject(), GlobalSearchScope.fileScope(file))) {
                        included.add(SymbolUtil.getSymbolByContainer(cont));
                    }
                }
            }
        }
    }

    @Nullable
    private static RFile findFileByPath(RailsApp app, List<String> path) {
        // The file name is the underscored, fully qualified name plus ".rb". The libs root is
        // searched first, then the lib folder of each plugin. The first hit is returned.
        String namespace = RNameUtilCore.getFullQualifiedNameByPath(path);
        // Shared by all findFileInRoot calls of one search, so a file name is recorded once the
        // file is found.
        HashSet<String> names = new HashSet<String>();
        final String fileName = NamingConventions.toUnderscoreCase(namespace) + ".rb";
        RFile file = findFileInRoot(app, app.getLibsRoot(), fileName, names);
        if (file != null) return file;
        VirtualFile pluginsRoot = app.getPluginsRoot();
        final VirtualFile[] children = pluginsRoot != null ? pluginsRoot.getChildren() : null;
        if (children != null) {
            // Plugin folders are sorted so that, when several plugins hold the same file, the same
            // one wins each time regardless of listing order.
            Arrays.sort(children, new VirtualFileUtil.VirtualFilesComparator());
            for (VirtualFile plugin : children) {
                VirtualFile libRoot = plugin.findChild("lib");
                file = findFileInRoot(app, libRoot, fileName, names);
                if (file != null) return file;
            }
        }
        return null;
    }

    @Nullable
    private static RFile findFileInRoot(RailsApp app, VirtualFile root, String fileName, HashSet<String> names) {
        // Once a file of this name has been found in any root, later roots return null at once. So
        // if the found file is not an RFile, the whole search ends with null.
        if (root == null || names.contains(fileName)) return null;
        final VirtualFile file = root.findFileByRelativePath(fileName);
        if (file == null) return null;
        names.add(fileName);
        PsiFile psiFile = PsiManager.getInstance(app.getModule().getProject()).findFile(file);
        return psiFile instanceof RFile ? (RFile) psiFile : null;
    }

    @Override
    public String toString() {
        return "View " + view;
    }

    /**
     * Render calls are fetched from the index under two keys: the view's bare name, and its folder
     * path relative to the views root joined with that name by "/". Without a views root or a
     * parent folder, the method returns true and the processor is never called.
     */
    private static boolean processRenderCalls(RailsApp app, PsiFile viewFile, Processor<RCall> processor) {
        final Project project = viewFile.getProject();
        final VirtualFile file = viewFile.getVirtualFile();
        final VirtualFile directory = file != null ? file.getParent() : null;
        final VirtualFile viewsRoot = app.getViewsRoot();
        if (viewsRoot == null || directory == null) return true;
        final String name = ViewsConventions.getViewOrLayoutNameByFileName(viewFile.getName());
        final String relativePathToView = VfsUtil.getPath(viewsRoot, directory, '/') + "/" + name;
        final List<RCall> allRenders = new ArrayList<RCall>(RenderCallIndex.find(project, name, GlobalSearchScope.projectScope(project)));
        allRenders.addAll(RenderCallIndex.find(project, relativePathToView, GlobalSearchScope.projectScope(project)));
        // The index matches on text only, so each call is checked to see whether it really targets
        // this file before the processor sees it.
        for (RCall call : allRenders) {
            if (!isMyRender(viewsRoot, file, call))
                continue;
            if (!processor.process(call))
                return false;
        }
        return true;
    }

    /**
     * Decides whether a render call targets the given view file by reading its evaluated arguments
     * in order. An argument containing "/" is accepted outright. Otherwise a caller under the
     * views root must sit in the same folder, a controller caller must have this folder as its
     * views folder, and a mailer caller must have it as its templates folder. If none of these
     * caller kinds applies, the next argument is tried. A caller without a virtual file gives
     * false.
     */
    private static boolean isMyRender(@NotNull VirtualFile viewsRoot, @NotNull VirtualFile file, @NotNull RCall call) {
        final PsiFile callingFile = call.getContainingFile();
        final VirtualFile virtualFile = callingFile.getVirtualFile();
        final VirtualFile viewFolder = file.getParent();
        if (virtualFile == null) return false;
        for (String name : call.getEvaluatedCallArguments()) {
            if (name == null) continue;
            if (name.contains("/")) return true; // relative or absolute path
            if (VfsUtilCore.isAncestor(viewsRoot, virtualFile, true))
                return Comparing.equal(viewFolder, virtualFile.getParent());
            final RailsController controller = RailsController.fromFile(callingFile);
            if (controller != null)
                return Comparing.equal(viewFolder, controller.getViewsFolder());
            RailsMailer mailer = RailsMailer.fromFile(ModuleUtilCore.findModuleForPsiElement(call), virtualFile);
            if (mailer != null)
                return Comparing.equal(viewFolder, mailer.getTemplatesFolder());
        }
        return false;
    }

    /**
     * FIELD_READER symbol for one partial local. Its element is either the partial's file, for the
     * implicit local, or the value expression in a locals hash. The type is computed only when
     * asked for.
     */
    static class PartialLocalSymbol<T extends RPsiElement> extends TypedPsiElementSymbol<T> {
        /**
         * Needed to scan render calls again when the type of the implicit local is asked for.
         */
        private final RailsApp app;

        public PartialLocalSymbol(T element, String name, Symbol parent, RailsApp app) {
            super(element, name, Type.FIELD_READER, parent);
            this.app = app;
        }

        @Override
        @NotNull
        public RType getType(Context context) {
            // The result stays the empty type when no render call yields anything better.
            final Ref<RType> typeRef = Ref.create((RType) REmptyType.INSTANCE);
            // For the implicit local, render calls are scanned until one yields a non-empty type.
            // typeFromRenderCall returns false once that happens, which stops the scan, so the
            // first informative call wins.
            if (isFileElement()) {
                processRenderCalls(app, (PsiFile) myPsiElement, new Processor<RCall>() {
                    @Override
                    public boolean process(RCall call) {
                        return typeFromRenderCall(call, typeRef);
                    }
                });
                return typeRef.get();
            }
            // A locals value sits under an RAssoc. Under the key "as", its type is taken from the
            // covering render call, as for the implicit local. Under any other key, the value
            // expression's own type is used. Values that are not expressions, and other parents,
            // give the empty type.
            final PsiElement parent = myPsiElement.getParent();
            if (parent instanceof RAssoc) {
                RAssoc pair = (RAssoc) parent;
                if ("as".equals(pair.getKeyText())) {
                    RCall call = RubyPsiUtil.getInstance().getCoveringRCall(pair);
                    typeFromRenderCall(call, typeRef);
                    return typeRef.get();
                }
                final RPsiElement value = pair.getValue();
                final RType type = value instanceof RExpression ? ((RExpression) value).getType() : REmptyType.INSTANCE;
                return type;
            }
            return REmptyType.INSTANCE;
        }

        private boolean isFileElement() {
            return myPsiElement instanceof PsiFile;
        }

        private static boolean typeFromRenderCall(RCall call, Ref<RType> typeRef) {
            if (call == null) return true;
            List<RPsiElement> arguments = call.getArguments();
            RPsiElement firstArg = ContainerUtil.getFirstItem(arguments);
            if (firstArg instanceof RInstanceVariable)
                return typeFromExpression(firstArg, true, typeRef);
            return typeFromArguments(arguments, typeRef);
        }

        /**
         * With isCollection set and a collection type, the item type is stored. For example, an
         * array of Item values gives Item, while a non-collection type is stored unchanged.
         * Returns true while the stored type is still empty, telling callers to keep looking.
         */
        private static boolean typeFromExpression(RPsiElement object, boolean isCollection, Ref<RType> ref) {
            final RType type = ((RExpression) object).getType();
            final RType resolvedType = isCollection && type instanceof RCollectionType ? ((RCollectionType) type).getItemType() : type;
            ref.set(resolvedType);
            return resolvedType == REmptyType.INSTANCE;
        }

        /**
         * Recurses into nested hash lists. The first object: or collection: key with an expression
         * value decides the result at that level: object is typed as is, collection by its item
         * type. False comes back only when a non-empty type was stored.
         */
        private static boolean typeFromArguments(List<RPsiElement> arguments, Ref<RType> ref) {
            for (RPsiElement argument : arguments) {
                if (argument instanceof RAssocList) {
                    if (!typeFromArguments(((RAssocList) argument).getElements(), ref)) return false;
                }
                else if (argument instanceof RAssoc) {
                    String key = ((RAssoc) argument).getKeyText();
                    RPsiElement value = ((RAssoc) argument).getValue();
                    if (!(value instanceof RExpression)) continue;
                    if ("object".equals(key)) return typeFromExpression(value, false, ref);
                    if ("collection".equals(key)) return typeFromExpression(value, true, ref);
                }
            }
            return true;
        }
    }
}
