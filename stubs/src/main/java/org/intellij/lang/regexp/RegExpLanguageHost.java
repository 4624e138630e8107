// Stand-in of the host platform: what the language holding a regular expression allows in it, and which
// character properties and classes it knows.
package org.intellij.lang.regexp;

import org.intellij.lang.regexp.psi.RegExpChar;
import org.intellij.lang.regexp.psi.RegExpGroup;
import org.intellij.lang.regexp.psi.RegExpNamedGroupRef;

public interface RegExpLanguageHost {
    boolean characterNeedsEscaping(char c);

    boolean supportsPerl5EmbeddedComments();

    boolean supportsPossessiveQuantifiers();

    boolean supportsPythonConditionalRefs();

    boolean supportsNamedGroupSyntax(RegExpGroup group);

    boolean supportsNamedGroupRefSyntax(RegExpNamedGroupRef ref);

    boolean supportsExtendedHexCharacter(RegExpChar regExpChar);

    /** Whether "\p{category}" names a property. */
    boolean isValidCategory(String category);

    /** Each known property as {name, description}. */
    String[][] getAllKnownProperties();

    String getPropertyDescription(String name);

    /** Each known class escape as {class, description}. */
    String[][] getKnownCharacterClasses();
}
