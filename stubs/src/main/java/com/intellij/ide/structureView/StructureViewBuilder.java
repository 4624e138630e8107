// Stand-in of the host platform: what makes a file's structure view.
package com.intellij.ide.structureView;

public interface StructureViewBuilder {
}
