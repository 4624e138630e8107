package org.jetbrains.plugins.ruby.ruby.gem.facet;

import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.NotNull;

/**
 * Adds a tab to the settings editor of the Gem facet; registered as
 * org.jetbrains.plugins.ruby.gemFacetEditorTabFactory.
 */
public abstract class GemFacetEditorTabFactory {
  public static final ExtensionPointName<GemFacetEditorTabFactory> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.gemFacetEditorTabFactory");

  @NotNull
  public abstract FacetEditorTab createFacetEditorTab(@NotNull FacetEditorContext editorContext);
}
