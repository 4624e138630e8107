// Stand-in of the host platform: a reference to a named group of a regular expression.
package org.intellij.lang.regexp.psi;

public interface RegExpNamedGroupRef extends RegExpElement {
    /** A reference written "\k<name>". */
    boolean isRubyNamedGroupRef();
}
