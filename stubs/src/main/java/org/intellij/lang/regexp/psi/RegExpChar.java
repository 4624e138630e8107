// Stand-in of the host platform: one character of a regular expression, plain or escaped.
package org.intellij.lang.regexp.psi;

public interface RegExpChar extends RegExpElement {
}
