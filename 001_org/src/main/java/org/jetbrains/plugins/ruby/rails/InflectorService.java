/*
 * Abstract base for per-module inflector services. It owns the four result caches and empties them
 * whenever a file named environment.rb or inflections.rb changes. It loads rules by interpreting
 * Ruby files with a RubyPsiInterpreter in which InflectorCallable is registered under the
 * Inflector names. The callable turns each plural, singular, irregular, uncountable and clear call
 * into the abstract hooks a subclass implements. Subclasses supply the lookups and decide when to
 * reload.
 */
package org.jetbrains.plugins.ruby.rails;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiTreeChangeAdapter;
import com.intellij.psi.PsiTreeChangeEvent;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.interpret.PsiCallable;
import org.jetbrains.plugins.ruby.ruby.interpret.RCallArguments;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyPsiInterpreter;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public abstract class InflectorService  {
  /**
   * Names of the Ruby inflection calls that processCall recognises, compared exactly and
   * case-sensitively.
   */
  @NonNls protected static final String UNCOUNTABLE = "uncountable";
  @NonNls protected static final String PLURAL      = "plural";
  @NonNls protected static final String SINGULAR    = "singular";
  @NonNls protected static final String IRREGULAR   = "irregular";
  @NonNls private static final String INFLECTIONS      = "inflections";
  @NonNls private static final String CLEAR             = "clear";

  protected final Module myModule;
  protected final RailsApp myApp;

  /**
   * Keyed by the exact input string. clearCaches empties all four maps together.
   */
  protected final Map<String, String> myClassifyCache = ContainerUtil.newConcurrentMap();
  protected final Map<String, String> myTableizeCache = ContainerUtil.newConcurrentMap();
  protected final Map<String, String> mySingularizeCache = ContainerUtil.newConcurrentMap();
  protected final Map<String, String> myPluralizeCache = ContainerUtil.newConcurrentMap();

  private PsiCallable callable = new InflectorCallable();

  public InflectorService(Module module) {
    myModule = module;
    myApp = RailsApp.fromModule(myModule);
    // The module is passed as the parent disposable, so the listener is removed along with the
    // module.
    PsiManager.getInstance(module.getProject()).addPsiTreeChangeListener(new PsiTreeChangeAdapter() {
      @Override
      public void childAdded(@NotNull PsiTreeChangeEvent event) {
        handleTreeChange(event);
      }

      @Override
      public void childRemoved(@NotNull PsiTreeChangeEvent event) {
        handleTreeChange(event);
      }

      @Override
      public void childReplaced(@NotNull PsiTreeChangeEvent event) {
        handleTreeChange(event);
      }

      @Override
      public void childMoved(@NotNull PsiTreeChangeEvent event) {
        handleTreeChange(event);
      }

      @Override
      public void childrenChanged(@NotNull PsiTreeChangeEvent event) {
        handleTreeChange(event);
      }
    }, myModule);
  }

  public static InflectorService getInstance(@NotNull Module module) {
    return (InflectorService)ModuleServiceManager.getService(module, InflectorService.class);
  }

  private void handleTreeChange(PsiTreeChangeEvent event) {
    PsiFile file = event.getFile();
    PsiElement eventChild = event.getChild();
    // An event for a whole file being added or removed may carry no file, only the file as its
    // child, so the child is used in that case.
    if (file == null && eventChild instanceof PsiFile) {
      file = (PsiFile)eventChild;
    }
    final String name = file != null ? file.getName() : null;
    // Only the name is checked, so an environment.rb or inflections.rb anywhere in the project
    // clears the caches.
    if ("environment.rb".equals(name) ||
        "inflections.rb".equals(name)) {
      clearCaches();
    }
  }

  public void clearCaches() {
    myPluralizeCache.clear();
    mySingularizeCache.clear();
    myClassifyCache.clear();
    myTableizeCache.clear();
  }

  public abstract boolean isInflectorAvailable();

  @Nullable
  public abstract String classify(String name);

  @Nullable
  public abstract String tableize(String name);

  @Nullable
  public abstract String singularize(String name);

  @Nullable
  public abstract String pluralize(String name);

  @Nullable
  protected static PsiFile getInflections(Module module, RailsApp app) {
    if (app == null) return null;
    VirtualFile configRoot = app.getConfigRoot();
    if (configRoot == null) return null;
    VirtualFile inflections = configRoot.findFileByRelativePath("initializers/inflections.rb");
    return inflections != null ? PsiManager.getInstance(module.getProject()).findFile(inflections) : null;
  }

  protected void updateInflectionExceptions(@Nullable PsiFile psiFile) {
    // Null and non-Ruby files are ignored.
    if (psiFile instanceof RFile) {
      loadInflectionExceptions((RFile)psiFile);
    }
  }

  protected void loadInflectionExceptions(@NotNull RContainer container) {
    callable = callable != null ?  callable : new InflectorCallable();

    RubyPsiInterpreter interpreter = new RubyPsiInterpreter(true);
    // Registered under both the qualified and the short names, so calls written either way reach
    // the same callable.
    interpreter.registerCallable(callable, "Inflector.inflections", "ActiveSupport::Inflector.inflections", "Inflector", "ActiveSupport::Inflector");
    interpreter.interpret(container, null);
  }

  protected abstract void clearExceptions();
  protected abstract boolean uncountable(String word);
  protected abstract void plural(RPsiElement from, RPsiElement to);
  protected abstract void singular(RPsiElement from, RPsiElement to);
  protected abstract void irregular(RPsiElement singular, RPsiElement plural);

  private class InflectorCallable implements PsiCallable {
    @Override
    public void processCall(RCallArguments arguments) {
      // An inflections block is interpreted with this same callable, so the calls inside the block
      // come back here as their own commands.
      if (arguments.hasBlock() && Comparing.strEqual(INFLECTIONS, arguments.getCommand())) {
        arguments.interpretBlock(this);
        return;
      }
      final String command = arguments.getCommand();
      // clear empties the rule lists and then falls through. With no arguments, it stops at the
      // null check below.
      if (Comparing.strEqual(CLEAR, command)) {
        clearExceptions();
      }

      final List<RPsiElement> argList = arguments.getArguments();
      final RPsiElement firstArg = argList.size() > 0 ? argList.get(0) : null;
      final RPsiElement secondArg = argList.size() > 1 ? argList.get(1) : null;

      // Any call other than clear that has no arguments is ignored.
      if (firstArg == null) return;
      if (Comparing.strEqual(UNCOUNTABLE, command)) {
        ArrayList<String> words = new ArrayList<String>(2);
        for (RPsiElement el : argList) {
          // Each argument is flattened into words, so several arguments, or lists of words, all
          // become uncountable. Empty words are skipped.
          TextUtil.flatten(el, words);
        }
        for (String word : words) {
          if (StringUtil.isEmpty(word)) continue;
          uncountable(word);
        }
      }
      else if (secondArg != null) {
        // plural, singular and irregular each need two arguments. A one-argument call or an
        // unknown command does nothing.
        if (Comparing.strEqual(PLURAL, command)) {
          plural(firstArg, secondArg);
        }
        else if (Comparing.strEqual(SINGULAR, command)) {
          singular(firstArg, secondArg);
        }
        else if (Comparing.strEqual(IRREGULAR, command)) {
          irregular(firstArg, secondArg);
        }
      }
    }
  }
}
