package org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;

/**
 * The type of a Set instance with elements of the given type.
 */
public class RSetType extends RAbstractCollectionType {
  public RSetType(@NotNull final Project project, @NotNull final RType elementType) {
    super(project, "Set", elementType);
  }
}
