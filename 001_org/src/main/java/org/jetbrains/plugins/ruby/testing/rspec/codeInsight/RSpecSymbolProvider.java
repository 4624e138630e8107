package org.jetbrains.plugins.ruby.testing.rspec.codeInsight;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProviderBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

/**
 * Code of RSpec spec files: inside an example or a before/after hook it runs as an instance of the example
 * group; helper specs name the helper module they test (helper_name :users, or describe UsersHelper).
 */
public class RSpecSymbolProvider extends RubySymbolProviderBase {
  @NonNls private static final String HELPER_NAME_CALL = "helper_name";
  @NonNls private static final String HELPER_SUFFIX = "Helper";

  @Nullable
  @Override
  public Context getAccessContext(@NotNull final PsiElement element) {
    if (!shouldUseRSpecSupportFor(element)) return null;
    return RSpecUtil.getSimpleCoveringExampleOrBeforeAfterScope(element) != null ? Context.INSTANCE_PRIVATE : null;
  }

  /**
   * Whether the element is in a spec file (foo_spec.rb) of a project RSpec is loaded for.
   */
  public static boolean shouldUseRSpecSupportFor(@NotNull final PsiElement element) {
    final PsiFile file = element.getContainingFile();
    return file != null && RSpecUtil.isRSpecTestFile(element.getProject(), file.getVirtualFile());
  }

  /**
   * The helper module a helper_name call of the group names: "UsersHelper" for helper_name :users.
   */
  @Nullable
  public static String getHelperSpecifiedByHelperNameCall(@NotNull final RBlockCall group) {
    for (RPsiElement statement : group.getBlock().getCompoundStatement().getStatements()) {
      if (statement instanceof RCall && HELPER_NAME_CALL.equals(((RCall)statement).getCommand())) {
        final List<String> arguments = ((RCall)statement).getEvaluatedCallArguments();
        if (!arguments.isEmpty() && !arguments.get(0).isEmpty()) {
          return NamingConventions.toCamelCase(arguments.get(0)) + HELPER_SUFFIX;
        }
      }
    }
    return null;
  }

  /**
   * The name of a helper module (describe UsersHelper) the group or a group around it describes.
   */
  @Nullable
  public static String findGroupWithExplicitlyModuleLikeName(@NotNull final RBlockCall group) {
    for (RBlockCall call = group; call != null; call = PsiTreeUtil.getParentOfType(call, RBlockCall.class)) {
      final RPossibleCall possibleCall = call.getCall();
      if (!(possibleCall instanceof RCall) || !RSpecUtil.isExampleGroupCall(call)) continue;
      final List<RPsiElement> arguments = ((RCall)possibleCall).getArguments();
      if (arguments.isEmpty()) continue;
      final RPsiElement first = arguments.get(0);
      if ((first instanceof RConstant || first instanceof RColonReference) && first.getText().endsWith(HELPER_SUFFIX)) {
        return first.getText();
      }
    }
    return null;
  }
}
