package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * def name(arguments) ... end
 */
public interface RMethod extends RContainer {
  /**
   * @return the name as written after def (with the object for a singleton method), or null
   */
  @Nullable
  RName getMethodName();

  /**
   * @return the method's name without the object, "" when it has none
   */
  @NotNull
  String getName();

  /**
   * @return the formal arguments' names and kinds, in order
   */
  @NotNull
  List<ArgumentInfo> getArgumentInfos();

  /**
   * @return the visibility in effect where the method is defined
   */
  @NotNull
  Visibility getVisibility();
}
