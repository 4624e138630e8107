package org.jetbrains.plugins.ruby;

import com.intellij.lang.Language;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The node type of Ruby code embedded in a template (the code between a template's Ruby markers).
 * The formatter leaves the line breaks of such code to the template.
 */
public class EmbeddedRubyCodeElementType extends IElementType {
  public EmbeddedRubyCodeElementType(@NonNls @NotNull final String debugName, @NotNull final Language language) {
    super(debugName, language);
  }
}
