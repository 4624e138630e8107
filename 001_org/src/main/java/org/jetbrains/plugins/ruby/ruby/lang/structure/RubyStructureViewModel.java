/*
 * Builds the structure tree of a Ruby file for an editor. The root is a RubyStructureViewElement
 * over the file, methods are shown as leaves, and only the file node opens on its own. The listed
 * classes are the element kinds the editor's caret position is matched against.
 */
package org.jetbrains.plugins.ruby.ruby.lang.structure;

import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.TextEditorBasedStructureViewModel;
import com.intellij.openapi.editor.Editor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;

/**
 * The structure of a Ruby file: its classes, modules and methods, nested as declared.
 */
public class RubyStructureViewModel extends TextEditorBasedStructureViewModel implements StructureViewModel.ElementInfoProvider,
                                                                                         StructureViewModel.ExpandInfoProvider {
  /**
   * The elements the caret can stand in.
   */
  protected static final Class[] SUITABLE_CLASSES = {RFile.class, RClass.class, RModule.class, RMethod.class};

  /**
   * The editor may be null, as when the model is built without an open editor.
   */
  public RubyStructureViewModel(@NotNull final RFile psiFile, @Nullable final Editor editor) {
    super(editor, psiFile);
  }

  @Override
  protected RFile getPsiFile() {
    // The cast holds because the constructor accepts only an RFile.
    return (RFile)super.getPsiFile();
  }

  @NotNull
  public StructureViewTreeElement getRoot() {
    // Each call builds a new root element over the current file.
    return new RubyStructureViewElement(getPsiFile(), true);
  }

  /**
   * A method declares nothing shown under it.
   */
  public boolean isAlwaysLeaf(final StructureViewTreeElement element) {
    return element.getValue() instanceof RMethod;
  }

  /**
   * The file's node is opened by itself.
   */
  public boolean isAutoExpand(@NotNull final StructureViewTreeElement element) {
    return element.getValue() instanceof RFile;
  }

  @Override
  @NotNull
  protected Class[] getSuitableClasses() {
    // Returns the shared array itself, so callers must not change it.
    return SUITABLE_CLASSES;
  }
}
