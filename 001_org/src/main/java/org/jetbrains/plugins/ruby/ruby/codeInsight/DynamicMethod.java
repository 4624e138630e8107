package org.jetbrains.plugins.ruby.ruby.codeInsight;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;

/**
 * A method a class or module gets at run time (defined by a library, not in the source): its name,
 * kind, where to navigate for it and the gem that brings it.
 */
public class DynamicMethod {
  private final String myName;
  private final Type myType;
  private final ResolveTargetDescriptor myResolveTarget;
  private final GemDependency myDependency;

  public DynamicMethod(@NotNull final String name, @NotNull final Type type, @Nullable final ResolveTargetDescriptor resolveTarget,
                       @Nullable final GemDependency dependency) {
    myName = name;
    myType = type;
    myResolveTarget = resolveTarget;
    myDependency = dependency;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public Type getType() {
    return myType;
  }

  @Nullable
  public ResolveTargetDescriptor getResolveTarget() {
    return myResolveTarget;
  }

  /**
   * @return the gem the method comes with; null when it always exists
   */
  @Nullable
  public GemDependency getDependency() {
    return myDependency;
  }
}
