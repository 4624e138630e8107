package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RHelpStub;

/**
 * What the stubs of methods and singleton methods keep: arguments, the return type the comment
 * gives, the help text and whether the method is deprecated.
 */
public interface RMethodStubBase<T extends RMethod> extends RContainerStub<T>, RHelpStub {
  @NotNull
  List<ArgumentInfo> getArgumentInfos();

  @Nullable
  String getReturnType();

  boolean isDeprecated();
}
