package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import com.intellij.openapi.project.Project;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;

/**
 * Runs type inference: an expression's type is computed once per inference run (the outermost
 * request and all it asks for in turn) and then taken from the run's cache. An expression whose
 * type is asked for while it is being computed, as in "a = a + 1", gets the empty type.
 */
public class TypeInferenceContext {
  private static final ThreadLocal<Map<RExpressionEx, RType>> ourRun = new ThreadLocal<Map<RExpressionEx, RType>>();

  private final Project myProject;

  /**
   * The inference context of a project, as its Ruby PSI manager keeps it.
   */
  public TypeInferenceContext(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  @NotNull
  public static RType getCachedOrComputeType(@NotNull RExpressionEx expression) {
    Map<RExpressionEx, RType> run = ourRun.get();
    final boolean outermost = run == null;
    if (outermost) {
      run = new HashMap<RExpressionEx, RType>();
      ourRun.set(run);
    }
    try {
      if (run.containsKey(expression)) {
        // computed already, or being computed (null): a cycle
        final RType known = run.get(expression);
        return known != null ? known : REmptyType.INSTANCE;
      }
      run.put(expression, null);
      final RType type = expression.computeType();
      run.put(expression, type);
      return type;
    }
    finally {
      if (outermost) {
        ourRun.remove();
      }
    }
  }
}
