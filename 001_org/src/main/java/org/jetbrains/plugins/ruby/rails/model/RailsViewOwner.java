package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

/**
 * A class that views are rendered for: a controller, or a mailer with its templates.
 */
public abstract class RailsViewOwner extends RailsClassItem {
  protected RailsViewOwner(@NotNull final Module module, @NotNull final RClass aClass) {
    super(module, aClass);
  }

  /**
   * The method of the class itself (not of its ancestors) that renders the views of the given
   * name; the last one written wins, as in Ruby.
   */
  @Nullable
  protected RMethod findOwnMethod(@Nullable final String name) {
    RMethod found = null;
    if (name != null) {
      for (RPsiStructureElement element : myClass.getStructureElements()) {
        if (element instanceof RMethod && name.equals(((RMethod) element).getName())) {
          found = (RMethod) element;
        }
      }
    }
    return found;
  }
}
