package org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;

/**
 * The type of a Range instance with elements of the given type.
 */
public class RRangeType extends RAbstractCollectionType {
  public RRangeType(@NotNull final Project project, @NotNull final RType elementType) {
    super(project, "Range", elementType);
  }
}
