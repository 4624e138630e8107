/*
 * Supplies Rails-aware symbol resolution for Ruby code. It decides the access context in which
 * calls are resolved and the receiver class for DSL blocks in the routes, schema, model and
 * environment files. It also picks the specialised symbol (view, controller, model, mailer,
 * migration, test, helper) that wraps a container. Each overridden entry point first checks that
 * the element belongs to a Rails application and otherwise returns null. getAccessContext and
 * getSymbolScope share the block classifiers isSchemaBlock and isConfigBlock, so a change to
 * either affects both.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.ControllerSymbol;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.HelperSymbol;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.MailerSymbol;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.MigrationSymbol;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.ModelSymbol;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.RailsClassModuleSymbol;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.TestSymbol;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.ViewSymbol;
import org.jetbrains.plugins.ruby.rails.model.ActiveRecordModel;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsBaseView;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsFileItem;
import org.jetbrains.plugins.ruby.rails.model.RailsLayout;
import org.jetbrains.plugins.ruby.rails.model.RailsMailer;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.rails.model.RailsPartialView;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.rails.nameConventions.HelpersConventions;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProviderBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Access;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;

public class RailsSymbolProvider extends RubySymbolProviderBase {

  @NonNls
  public static final String HELPER_CALL_ALL_ATTR = "all";
  public static final String ACTION_MAILER_BASE = "ActionMailer::Base";

  public static final String ROUTES_URL_SUFFIX = "_url";
  public static final String ROUTES_PATH_SUFFIX = "_path";

  /**
   * Used by getSpecificSymbol to choose MigrationSymbol; inheritance is judged by
   * RContainerUtil.isInheritor against the fully qualified name.
   */
  private static boolean isMigrationClass(RClass _class) {
    return RContainerUtil.isInheritor(_class, "ActiveRecord::Migration");
  }

  /**
   * Either of the two base classes qualifies. Because getSpecificSymbol checks controllers,
   * models, mailers and migrations first, a class matching one of those never reaches this test.
   */
  private static boolean isTestClass(RClass _class) {
    return RContainerUtil.isInheritor(_class, "ActionController::TestCase") || RContainerUtil.isInheritor(_class, "ActiveSupport::TestCase");
  }

  /**
   * Returns null when the element has no covering Ruby element or lies outside a Rails app. Checks
   * run in a fixed order and the first match wins: the application class, then the Rails scope
   * symbol, then the kind of the enclosing block.
   */
  @Override
  public Context getAccessContext(@NotNull PsiElement element) {
    final RPsiElement holder = RubyPsiUtil.getInstance().getCoveringRPsiElement(element);
    if (holder == null) {
      return null;
    }
    final RailsApp app = RailsApp.fromPsiElement(element);
    if (app == null) {
      return null;
    }
    final RClass containingClass = RubyPsiUtil.getInstance().getContainingRClass(element);
    // Example: inside "module Blog; class Application" with project name "Blog", the result is
    // Context.MIXED before any scope or block check is made.
    if (containingClass != null && "Application".equals(containingClass.getName())) {
      final RModule module = RubyPsiUtil.getInstance().getContainingRModule(containingClass);
      if (module != null && module.getName().equals(app.getProjectName())) {
        return Context.MIXED;
      }
    }

    final Symbol symbolContext = SymbolUtil.getScopeContext(element);

    // && binds tighter than ||, so a ViewSymbol scope yields RailsContext whatever the PSI context
    // is. A RailsClassModuleSymbol scope also needs the INSTANCE_PRIVATE PSI context.
    if (Context.getPsiContext(element) == Context.INSTANCE_PRIVATE && (symbolContext instanceof RailsClassModuleSymbol) || (symbolContext instanceof ViewSymbol)) {
      return RailsContext.getInstance();
    } else {
      // Null when the element is in no block; each classifier below then returns false and the
      // method ends with null. Schema is tested before config, so a schema block in an
      // environments file gets INSTANCE, not MIXED.
      final RCodeBlock block = PsiTreeUtil.getStubOrPsiParentOfType(element, RCodeBlock.class);
      if (isSchemaBlock(block)) {
        return Context.INSTANCE;
      }
      if (isConfigBlock(block, app)) {
        return Context.MIXED;
      }
      if (isCallbackBlock(containingClass, block)) {
        return Context.INSTANCE;
      }
      return null;
    }
  }

  /**
   * True only when the block is passed to a call whose name is in RailsModel.CALLBACKS and the
   * enclosing class resolves to a RailsModel. With no enclosing class, RailsModel.fromClass
   * decides the outcome.
   */
  private static boolean isCallbackBlock(@Nullable RClass containingClass, @Nullable RCodeBlock block) {
    if (block == null) return false;
    final PsiElement blockCallExpr = block.getParent();
    final String calledFunctionName = blockCallExpr instanceof RBlockCall ? ((RBlockCall) blockCallExpr).getCall().getName() : null;
    if (!RailsModel.CALLBACKS.contains(calledFunctionName)) return false;
    final RailsModel model = RailsModel.fromClass(containingClass);
    return model != null;
  }

  /**
   * A config block is any block passed directly to a call in a file whose parent folder equals the
   * app's environments root. Files in subfolders of that root do not match, and neither do apps
   * without an environments root.
   */
  private static boolean isConfigBlock(@Nullable RCodeBlock block, @NotNull RailsApp app) {
    if (block == null) {
      return false;
    }
    final PsiElement blockCallExpr = block.getParent();
    final VirtualFile environmentsRoot = app.getEnvironmentsRoot();
    if (environmentsRoot == null) {
      return false;
    }
    final VirtualFile file = block.getContainingFile().getVirtualFile();
    // The double negation is true only when all three hold: the parent is an RBlockCall, the file
    // has a virtual file, and that file's parent equals environmentsRoot.
    return !(!(blockCallExpr instanceof RBlockCall) || file == null || !Comparing.equal(file.getParent(), environmentsRoot));
  }

  /**
   * Matches by call name only, so a block passed to any call named "schema" counts, wherever the
   * file is.
   */
  private static boolean isSchemaBlock(@Nullable RCodeBlock block) {
    if (block == null) {
      return false;
    }
    final PsiElement call = block.getParent();
    final String calledFunctionName = call instanceof RBlockCall ? ((RBlockCall) call).getCall().getName() : null;
    return "schema".equals(calledFunctionName);
  }

  /**
   * Gives the class whose methods are visible as implicit receiver inside Rails DSL blocks. A
   * specific symbol for the context container takes priority over the location-based rules.
   */
  @Override
  public Symbol getSymbolScope(@NotNull PsiElement element){
    final RailsApp app = RailsApp.fromPsiElement(element);
    if(app == null) return null;

    final Symbol selfContextSymbol = getCachedSpecificSymbol(element, SymbolUtil.getContextContainer(element));
    if(selfContextSymbol != null) return selfContextSymbol;
  
    final VirtualFile file = element.getContainingFile().getVirtualFile();

    final VirtualFile modelsRoot = app.getModelsRoot();
    // isAncestor with strict set to true excludes the models root itself but accepts files at any
    // depth below it.
    final boolean inModels = (modelsRoot != null && file != null && VfsUtilCore.isAncestor(modelsRoot, file, true));
    final boolean inEnvironments = file != null && Comparing.equal(file.getParent(), app.getEnvironmentsRoot());
    
    // Only the routes file, the schema file, the models tree and files directly in the
    // environments root get a block-based scope. Elsewhere, and for elements outside any block,
    // the result is null.
    if (Comparing.equal(file,app.getRoutesFile()) || Comparing.equal(file,app.getDBSchemaFile()) || inModels  || inEnvironments) {
      final RCodeBlock block = PsiTreeUtil.getParentOfType(element,RCodeBlock.class);
      if (block == null) {
        return null;
      }
      final Project project = app.getProject();
      if (Comparing.equal(file, app.getRoutesFile())) {
        // Example: a routes block with exactly one block variable, as in "do |map|", maps to
        // DeprecatedMapper, while zero or two variables map to Mapper. Both need an application
        // file, otherwise null.
        final RBlockVariables variables = block.getBlockVariables();
        if (app.getApplicationFile() != null) {
          if (variables != null && variables.getVariables().size() == 1) {
            return SymbolUtil.findSymbol(project,Type.CLASS, "ActionDispatch::Routing::DeprecatedMapper", null);
          } else {
            return SymbolUtil.findSymbol(project,Type.CLASS, "ActionDispatch::Routing::Mapper", null);
          }
        }
        return null;
      }

      // Any block in the schema file resolves to AbstractAdapter. Since the routes check returns
      // first, the routes rules win if both files are the same.
      if (Comparing.equal(file, app.getDBSchemaFile())) {
        return SymbolUtil.findSymbol(project,Type.CLASS, "ActiveRecord::ConnectionAdapters::AbstractAdapter", null);
      }

      // Reached only for the models tree or environments files, where a "schema" block resolves to
      // ActiveResource::Schema.
      if(isSchemaBlock(block)){
        return SymbolUtil.findSymbol(project,Type.CLASS, "ActiveResource::Schema", null);
      }

      if (isConfigBlock(block, app)) {
        // Example: project name "Blog" looks up "Blog::Application"; with no project name there is
        // no scope.
        if (app.getProjectName() == null) return null;
        return SymbolUtil.findSymbol(project, Type.CLASS, app.getProjectName() + "::Application", null);
      }
    }
    return null;
  }

  /**
   * Containers outside a Rails app get no symbol from this provider; the base implementation runs
   * only inside an app.
   */
  @Override
  public Symbol createSymbolByContainer(@NotNull RContainer container, @NotNull List<String> fqnPath, @Nullable Symbol superclass) {
    return RailsApp.fromPsiElement(container) != null ? super.createSymbolByContainer(container, fqnPath, superclass) : null;
  }

  /**
   * Precondition: context must belong to a Rails app, as the assert states. It returns null when
   * no Rails-specific kind matches.
   */
  @Override
  protected Symbol getSpecificSymbol(PsiElement context, RContainer container) {
    final RailsApp app = RailsApp.fromPsiElement(context);
    assert app != null;

    // An unnamed top-level container is tried as a view, then a layout, then a partial; the first
    // non-null item wins.
    if ((container instanceof RTopLevelContainer)
        && container.getName().length() == 0) {

      PsiFile file = container.getContainingFile();
      RailsBaseView fileItem = RailsView.fromFile(file);
      fileItem = fileItem == null ? RailsLayout.fromFile(file) : fileItem;
      fileItem = fileItem == null ? RailsPartialView.fromFile(file) : fileItem;
      if (fileItem != null) {
        return new ViewSymbol(fileItem, (RTopLevelContainer) container);
      }
    }
    // Class kinds are tested in a fixed order and the first match wins. For example, a controller
    // class never becomes a ModelSymbol, and ActiveRecord classes in vendor gem files are skipped
    // as models.
    if (container instanceof RClass) {
      final RClass _class = (RClass) container;

      if (RailsController.fromClass(_class, app) != null) {
        return new ControllerSymbol(app, _class);
      }

      if (!app.isVendorGemFile(_class.getContainingFile()) && ActiveRecordModel.isActiveRecordClass(_class)) {
        return new ModelSymbol(app, _class);
      }

      if (RailsMailer.isActionMailerClass(_class)) {
        return new MailerSymbol(app, _class);
      }

      if (isMigrationClass(_class)) {
        return new MigrationSymbol(app, _class);
      }

      if (isTestClass(_class)) {
        return new TestSymbol(app, _class);
      }
    } else if (container instanceof RModule) {
      RModule possibleHelper = (RModule) container;
      // A helper needs an IDE module for the context, because HelpersConventions decides by
      // module. Modules without one, or that fail the convention, end the method with null.
      final Module module = ModuleUtilCore.findModuleForPsiElement(context);
      if (module == null || !HelpersConventions.isHelperModule(possibleHelper, module)) {
        return null;
      }
      return new HelperSymbol(app, possibleHelper);
    } else if (container instanceof RFile) {
      // Uses the same view, layout and partial lookup as the top-level branch, but builds the
      // ViewSymbol from the file itself.
      RFile file = (RFile)container;
      RailsBaseView fileItem = RailsView.fromFile(file);
      fileItem = fileItem == null ? RailsLayout.fromFile(file) : fileItem;
      fileItem = fileItem == null ? RailsPartialView.fromFile(file) : fileItem;
      if (fileItem != null) {
        return new ViewSymbol(fileItem, file);
      }
    }

    return null;
  }

  /**
   * Private instance context returned for code in Rails class or module scopes and views. It
   * differs from the base Context only in how included modules are treated.
   */
  private static class RailsContext extends Context {

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static RailsContext instance;

    @NotNull
    public static RailsContext getInstance() {
      if (instance == null) {
        instance = new RailsContext();
      }
      return instance;
    }

    private RailsContext() {
      super(Visibility.PRIVATE, Access.INSTANCE);
    }

    /**
     * When the includer's FQN is exactly ["Rails"], included members become MIXED_PRIVATE. A
     * longer FQN such as ["Rails","Foo"], a null includer or a non-ClassModuleSymbol includer
     * falls back to the base rule.
     */
    @Override
    public Context includeContext(@NotNull Symbol included, @Nullable Symbol includer) {
      final List<String> moduleParts = (includer instanceof ClassModuleSymbol) ? ((ClassModuleSymbol) includer).getFQN() : null;
      if (moduleParts != null && moduleParts.size() == 1 && "Rails".equals(moduleParts.get(0))) {
        return Context.MIXED_PRIVATE;
      }
      return super.includeContext(included, includer);
    }

  }

}
