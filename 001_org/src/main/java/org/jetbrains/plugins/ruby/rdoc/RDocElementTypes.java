package org.jetbrains.plugins.ruby.rdoc;

import com.intellij.psi.tree.IFileElementType;

/**
 * Node types of RDoc trees. The text is not parsed into structure, so there is only the file node.
 */
public interface RDocElementTypes {
  IFileElementType RDOC_FILE = new IFileElementType("RDOC_FILE", RDocLanguage.INSTANCE);
}
