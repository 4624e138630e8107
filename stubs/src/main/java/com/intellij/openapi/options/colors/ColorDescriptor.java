// Stand-in of the host platform: a plain colour setting of a colour settings page.
package com.intellij.openapi.options.colors;

public final class ColorDescriptor {
}
