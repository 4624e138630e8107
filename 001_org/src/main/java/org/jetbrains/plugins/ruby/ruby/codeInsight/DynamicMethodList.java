package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemManager;

/**
 * The dynamic methods of one class or module, by its fully qualified name.
 */
public class DynamicMethodList {
  private final String myQualifiedModuleName;
  private final List<DynamicMethod> myMethods = new ArrayList<DynamicMethod>();

  public DynamicMethodList(@NotNull final String qualifiedModuleName) {
    myQualifiedModuleName = qualifiedModuleName;
  }

  @NotNull
  public String getQualifiedModuleName() {
    return myQualifiedModuleName;
  }

  public void add(@NotNull final DynamicMethod method) {
    myMethods.add(method);
  }

  /**
   * @return the methods the project has: those of no gem, and those of a gem some module of the
   * project has
   */
  @NotNull
  public Collection<DynamicMethod> getMethods(@NotNull final Project project) {
    final List<DynamicMethod> result = new ArrayList<DynamicMethod>();
    for (DynamicMethod method : myMethods) {
      if (method.getDependency() == null || hasGem(project, method.getDependency())) {
        result.add(method);
      }
    }
    return result;
  }

  @NotNull
  public List<DynamicMethod> getAllMethods() {
    return myMethods;
  }

  private static boolean hasGem(@NotNull final Project project, @NotNull final GemDependency dependency) {
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      if (GemManager.findGem(module, dependency.getName()) != null) return true;
    }
    return false;
  }
}
