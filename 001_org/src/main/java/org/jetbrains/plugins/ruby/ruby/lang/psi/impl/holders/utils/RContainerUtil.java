package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils;

import com.intellij.codeInsight.controlflow.ControlFlow;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.RControlFlowBuilder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.impl.ScopeImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.Scope;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RFieldHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyFileCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;

/**
 * Reads the structure of containers: the definitions and declaring calls they hold.
 */
public class RContainerUtil {
  @NonNls private static final String CLASS_EVAL = "class_eval";
  @NonNls private static final String MODULE_EVAL = "module_eval";

  private RContainerUtil() {
  }

  /**
   * The structure elements under the container, in text order. Elements inside a structure
   * element (a nested class or method, a call's block) belong to it and are not included; other
   * statements (if, while, begin ...) are looked through.
   */
  @NotNull
  public static List<RPsiStructureElement> getStructureElements(@NotNull final RContainer container) {
    final List<RPsiStructureElement> result = new ArrayList<RPsiStructureElement>();
    collectStructureElements(container, result);
    return result;
  }

  private static void collectStructureElements(@NotNull final PsiElement element, @NotNull final List<RPsiStructureElement> result) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof RPsiStructureElement) {
        result.add((RPsiStructureElement)child);
      } else {
        collectStructureElements(child, result);
      }
    }
  }

  /**
   * @return the elements of the given type, in their order
   */
  @NotNull
  @SuppressWarnings("unchecked")
  public static <T> List<T> selectElementsByType(@NotNull final List<? extends PsiElement> elements, @NotNull final Class<T> type) {
    final List<T> result = new ArrayList<T>();
    for (PsiElement element : elements) {
      if (type.isInstance(element)) {
        result.add((T)element);
      }
    }
    return result;
  }

  /**
   * @return true for a class_eval or module_eval call with a block: its body is run inside the
   * class or module it is called on
   */
  public static boolean isClassEval(@Nullable final RBlockCall blockCall) {
    if (blockCall == null) return false;
    final String command = blockCall.getPossibleCommand();
    return CLASS_EVAL.equals(command) || MODULE_EVAL.equals(command);
  }

  /**
   * @return whether the class, or a class it inherits from through "<", has the given full path
   * (as SymbolUtil.getSymbolFullPath gives it)
   */
  public static boolean isInheritor(@NotNull final RClass rClass, @NotNull final String fullPath) {
    final Set<Symbol> visited = new HashSet<Symbol>();
    Symbol symbol = SymbolUtil.getSymbolByContainer(rClass);
    while (symbol != null && visited.add(symbol)) {
      if (fullPath.equals(SymbolUtil.getSymbolFullPath(symbol))) return true;
      final PsiElement element = symbol.getPsiElement();
      symbol = element instanceof RClass ? ((RClass) element).resolveSuperClassSymbol(rClass) : null;
    }
    return false;
  }

  /**
   * With a stub, the structure elements whose stubs are under it (looking through the stubs that
   * are none); else the structure elements under the holder's tree.
   */
  @NotNull
  public static List<RPsiStructureElement> getStructureElements(@NotNull final PsiElement holder, @Nullable final StubElement stub) {
    final List<RPsiStructureElement> result = new ArrayList<RPsiStructureElement>();
    if (stub == null) {
      collectStructureElements(holder, result);
    } else {
      collectStructureElements(stub, result);
    }
    return result;
  }

  private static void collectStructureElements(@NotNull final StubElement stub, @NotNull final List<RPsiStructureElement> result) {
    for (StubElement child : (List<StubElement>)stub.getChildrenStubs()) {
      final PsiElement psi = child.getPsi();
      if (psi instanceof RPsiStructureElement) {
        result.add((RPsiStructureElement)psi);
      } else {
        collectStructureElements(child, result);
      }
    }
  }

  /**
   * @return the classes defined directly in the container (class << object included), in order
   */
  @NotNull
  public static List<RClass> getTopLevelClasses(@NotNull final RContainer container) {
    return selectElementsByType(container.getStructureElements(), RClass.class);
  }

  /**
   * @return the modules defined directly in the container, in order
   */
  @NotNull
  public static List<RModule> getTopLevelModules(@NotNull final RContainer container) {
    return selectElementsByType(container.getStructureElements(), RModule.class);
  }

  /**
   * @return the first class defined directly in the container under the name, or null
   */
  @Nullable
  public static RClass getClassByName(@NotNull final RContainer container, @NotNull final String name) {
    for (RClass rClass : getTopLevelClasses(container)) {
      if (name.equals(rClass.getName())) return rClass;
    }
    return null;
  }

  /**
   * @return the first class defined at the top of a Ruby file, or null (also for other files)
   */
  @Nullable
  public static RClass getFirstClassInFile(@Nullable final PsiFile file) {
    if (!(file instanceof RFile)) return null;
    final List<RClass> classes = getTopLevelClasses((RFile)file);
    return classes.isEmpty() ? null : classes.get(0);
  }

  /**
   * @return the first method defined directly in the container under the name, or null
   */
  @Nullable
  public static RMethod getMethodByName(@NotNull final RContainer container, @NotNull final String name) {
    for (RMethod method : selectElementsByType(container.getStructureElements(), RMethod.class)) {
      if (name.equals(method.getName())) return method;
    }
    return null;
  }

  /**
   * @return the fields assigned under the holder, in its methods too, but not in the classes and
   * modules nested in it (they hold their own), in text order
   */
  @NotNull
  public static List<RField> getFieldsDeclarations(@NotNull final PsiElement holder) {
    final List<RField> fields = new ArrayList<RField>();
    collectFields(holder, fields);
    return fields;
  }

  private static void collectFields(@NotNull final PsiElement element, @NotNull final List<RField> fields) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof RField) {
        if (RubyPsiUtil.getInstance().isDeclaration(child)) {
          fields.add((RField)child);
        }
      } else if (!(child instanceof RFieldHolder)) {
        collectFields(child, fields);
      }
    }
  }

  /**
   * @return the constants assigned in the holder (MAX = 10), not in the classes and modules nested in it
   */
  @NotNull
  public static List<RConstant> getConstantDeclarations(@NotNull final PsiElement holder) {
    final List<RConstant> constants = new ArrayList<RConstant>();
    collectConstants(holder, constants);
    return constants;
  }

  private static void collectConstants(@NotNull final PsiElement element, @NotNull final List<RConstant> constants) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof RConstant) {
        if (((RConstant)child).isDeclaration()) {
          constants.add((RConstant)child);
        }
      } else if (!(child instanceof RContainer)) {
        collectConstants(child, constants);
      }
    }
  }

  /**
   * @return the holder's control flow, built again once its text changed
   */
  @NotNull
  public static ControlFlow getControlFlow(@NotNull final ScopeHolder holder) {
    return CachedValuesManager.getManager(holder.getProject()).getCachedValue(holder, new CachedValueProvider<ControlFlow>() {
      @Override
      public Result<ControlFlow> compute() {
        return Result.create(new RControlFlowBuilder().buildControlFlow(holder), holder);
      }
    });
  }

  /**
   * @return the local variables of the holder over its control flow, computed again once its text changed
   */
  @NotNull
  public static Scope getScope(@NotNull final ScopeHolder holder) {
    return CachedValuesManager.getManager(holder.getProject()).getCachedValue(holder, new CachedValueProvider<Scope>() {
      @Override
      public Result<Scope> compute() {
        return Result.create((Scope)new ScopeImpl(holder), holder);
      }
    });
  }

  /**
   * @return the calls under the element that require a file
   */
  @NotNull
  public static List<RCall> getRequires(@NotNull final PsiElement element) {
    final List<RCall> requires = new ArrayList<RCall>();
    for (RCall call : PsiTreeUtil.findChildrenOfType(element, RCall.class)) {
      if (call.getCallType() instanceof RubyFileCallType) {
        requires.add(call);
      }
    }
    return requires;
  }
}
