// Stand-in of the host platform: a group of a regular expression, "(...)", "(?:...)", "(?<name>...)"...
package org.intellij.lang.regexp.psi;

public interface RegExpGroup extends RegExpElement {
    /** A named group written "(?<name>...)" or "(?'name'...)". */
    boolean isRubyNamedGroup();
}
