// Stand-in of the host platform: where a value is shown (the variables tree or a tooltip).
package com.intellij.xdebugger.frame;

public enum XValuePlace {
    TREE,
    TOOLTIP
}
