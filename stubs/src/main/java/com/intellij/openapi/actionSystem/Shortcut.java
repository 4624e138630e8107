// Stand-in of the host platform: a way to call an action from the keyboard or mouse.
package com.intellij.openapi.actionSystem;

public abstract class Shortcut {
}
