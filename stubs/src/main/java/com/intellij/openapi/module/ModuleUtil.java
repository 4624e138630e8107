// Stand-in of the host platform: the older name of the module look-ups.
package com.intellij.openapi.module;

public class ModuleUtil extends ModuleUtilCore {
}
