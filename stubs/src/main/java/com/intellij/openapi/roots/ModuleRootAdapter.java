// Stand-in of the host platform: a roots listener that hears nothing until a method is overridden.
package com.intellij.openapi.roots;

public class ModuleRootAdapter implements ModuleRootListener {
}
