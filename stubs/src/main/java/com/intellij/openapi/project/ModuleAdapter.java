// Stand-in of the host platform: a module listener that hears nothing until a method is overridden.
package com.intellij.openapi.project;

public class ModuleAdapter implements ModuleListener {
}
