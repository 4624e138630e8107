package org.jetbrains.plugins.ruby.erb.psi;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.ERbLanguage;

/**
 * A token or node type of the ERb markup itself (tag delimiters, template text, comments), as
 * opposed to the Ruby code inside the tags.
 */
public class IERbElementType extends IElementType {
  public IERbElementType(@NotNull @NonNls String debugName) {
    super(debugName, ERbLanguage.RHTML);
  }
}
