/*
 * Infers Ruby types for RSpec code: a subject-definition symbol is typed from its block, and the
 * bare identifiers `helper` and `subject` are typed from the example groups around them. For
 * `helper`, the scope context symbol decides whether the code is inside a helper example group.
 * The helper class, picked by whether RSpec 2.0 support is loaded, is then combined with one
 * optional mixin module: either the module named by a `helper` call in the group, or a module
 * named like the group. For `subject`, the outermost enclosing group's first argument, when it is
 * a constant, names the class. A null result means this provider offers no type.
 */
package org.jetbrains.plugins.ruby.testing.rspec.codeInsight;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.AbstractRubyTypeProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbolWithMixins;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RSymbolTypeImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RQualifiedNameAdapter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RBlockCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;
import org.jetbrains.plugins.ruby.testing.rspec.codeInsight.symbols.RSpecExampleGroupContextSymbol;

public class RSpecTypeProvider extends AbstractRubyTypeProvider {
  /**
   * Class that `helper` resolves to when RSpec 2.0 support is not loaded.
   */
  private static final String helperObjectClassName = "Spec::Rails::Example::HelperExampleGroup::HelperObject";
  /**
   * Class that `helper` resolves to when RSpec 2.0 support is loaded.
   */
  private static final String actionViewBaseClassName = "ActionView::Base";

  @Override
  public RType createTypeBySymbol(Symbol symbol, Context context) {
    // Only RSpec subject symbols are handled, and their PSI element is cast to RCall, so such a
    // symbol must always point at a call.
    if (symbol instanceof RSpecSymbolDefiningCallType.RSpecSubjectSymbol) {
      return getLetSubjectType((RCall) symbol.getPsiElement());
    }

    return null;
  }

  @Override
  public RType createTypeByRExpression(@NotNull RExpression expression) {
    // Only identifiers are inspected; every other expression yields null.
    if (!(expression instanceof RIdentifier)) return null;
    final Project project = expression.getProject();

    if ("helper".equals(expression.getName())) {
      if (!RSpecSymbolProvider.shouldUseRSpecSupportFor(expression)) return null;
      Symbol context = SymbolUtil.getScopeContext(expression);
      // A missing scope context returns null at once. A context that is not a helper group falls
      // through to the final null instead.
      if (context != null) {
        boolean rspec20 = RSpecUtil.isRSpec20SupportLoaded(project);
        if (isHelperExampleGroup(context, rspec20)) {
          String helperClassName = rspec20 ? actionViewBaseClassName : helperObjectClassName;
          Symbol helperClassSymbol = SymbolUtil.findSymbol(project, Type.CLASS, helperClassName, null);
          PsiElement helperClass = null;
          if (helperClassSymbol != null) {
            helperClass = helperClassSymbol.getPsiElement();
          }
          // An unresolvable helper class gives REmptyType rather than null, so the identifier
          // still gets a definite, empty type.
          if (helperClass == null) {
            return REmptyType.INSTANCE;
          }

          List<Symbol> mixins = new ArrayList<Symbol>();
          //RSpec module could be explicitly specified in call to `helper` macros.

          RPossibleCall exampleOrHookCall = RSpecUtil.getSimpleCoveringExampleOrBeforeAfterScope(expression);
          // The group search starts from the covering example or before/after hook when there is
          // one, and otherwise from the identifier itself.
          final RBlockCall group = (exampleOrHookCall != null)
                                    ? RSpecUtil.getSimpleCoveringExampleGroupScope(exampleOrHookCall)
                                    : RSpecUtil.getSimpleCoveringExampleGroupScope(expression);
          if (group == null) return REmptyType.INSTANCE;
          String specifiedExplicitly = RSpecSymbolProvider.getHelperSpecifiedByHelperNameCall(group);
          if (specifiedExplicitly != null) {
            List<String> path = RNameUtil.qualifiedNameToPath(specifiedExplicitly);
            Symbol helper = SymbolUtil.findSymbol(project, Type.MODULE.asSet(), path, null);
            if (helper != null) {
              mixins.add(helper);
            }
          } else {
            //without a `helper` call, a module named like the group is used.

            String groupWithExplicitlyModuleLikeName = RSpecSymbolProvider.findGroupWithExplicitlyModuleLikeName(group);
            if (groupWithExplicitlyModuleLikeName != null) {
              Symbol helper = SymbolUtil.findSymbol(project, Type.MODULE, groupWithExplicitlyModuleLikeName, null);
              if (helper != null) {
                mixins.add(helper);
              }
            }
          }

          Context ctx = Context.getContext(expression);
          // helperClassSymbol is non-null here because helperClass came from it. The mixin list
          // holds at most one module, and the other two lists are empty.
          ClassModuleSymbolWithMixins type = new ClassModuleSymbolWithMixins((RClass) helperClass, helperClassSymbol.getParentSymbol(),
                                                                             mixins, Collections.emptyList(), Collections.emptyList());
          return new RSymbolTypeImpl(type, ctx);
        }
      } else {
        return null;
      }
    }
    else if ("subject".equals(expression.getName())) {
      final RPossibleCall exampleOrHookCall = RSpecUtil.getSimpleCoveringExampleOrBeforeAfterScope(expression);
      if (exampleOrHookCall != null) {
        RBlockCall innerGroup = RSpecUtil.getSimpleCoveringExampleGroupScope(exampleOrHookCall);
        //find top-level scope
        RBlockCall group = (innerGroup != null) ? RSpecUtil.getSimpleCoveringExampleGroupScope(innerGroup) : null;
        while (group != null) {
          innerGroup = group;
          group = RSpecUtil.getSimpleCoveringExampleGroupScope(innerGroup);
        }
        //group could be defined first in base spec and then redefined in any of the nested specs
        //so choose the most outer group to get base subject definition
        group = innerGroup;
        if (group != null) {
          PsiElement innerCall = group.getCall();
          if (innerCall instanceof RCall) {
            RCall rCall = (RCall)innerCall;
            // Only a plain constant or a scoped reference such as `A::B` is resolved. A string
            // description such as `describe "x"` leaves the method returning null.
            RPsiElement classUsage = ContainerUtil.getFirstItem(rCall.getArguments());
            if (classUsage instanceof RConstant || classUsage instanceof RColonReference) {
              Symbol classSymbol = SymbolUtil.findSymbol(project, Type.CLASS.asSet(), new RQualifiedNameAdapter(classUsage).getPath(), expression);
              if (classSymbol != null) {
                // The result uses the shared Context.INSTANCE rather than a context taken from the
                // expression, unlike the `helper` branch.
                return new RSymbolTypeImpl(classSymbol, Context.INSTANCE);
              }
            }
          }
        }
      }
    }

    return null;
  }

  /**
   * With RSpec 2.0 the context must be named ExampleGroup and also be an
   * RSpecExampleGroupContextSymbol flagged as a helper group. Older support matches on the name
   * HelperExampleGroup alone.
   */
  private static boolean isHelperExampleGroup(Symbol context, boolean rspec20) {
    final String contextName = context.getName();
    if (rspec20) {
      if (!"ExampleGroup".equals(contextName)) return false;
      if (!(context instanceof RSpecExampleGroupContextSymbol)) return false;
      return ((RSpecExampleGroupContextSymbol) context).isHelperGroup();
    } else {
      return "HelperExampleGroup".equals(contextName);
    }
  }

  /**
   * Looks up the block call whose call is the given let or subject element and returns the type of
   * that call's block. An element with no such block call gives REmptyType, never null.
   */
  public static RType getLetSubjectType(RPsiElement letCallOrSubjectDef) {
    RBlockCall def = RBlockCallNavigator.getByCall(letCallOrSubjectDef);
    if (def != null) {
      return def.getBlock().getType();
    }

    return REmptyType.INSTANCE;
  }
}
