// Stand-in of the host platform: syntax a regular expression dialect allows beyond the common one.
package org.intellij.lang.regexp;

public enum RegExpCapability {
    /** "]", "}" and "{" that open or close nothing are plain characters */
    DANGLING_METACHARACTERS,
    /** "{,n}" and "{n,}" quantifiers */
    OMIT_NUMBERS_IN_QUANTIFIERS,
    /** "\12" is an octal character, not only "\012" */
    OCTAL_NO_LEADING_ZERO,
    /** "\h" and "\H" are hex digit classes */
    ALLOW_HEX_DIGIT_CLASS,
    /** "[[:alpha:]]" classes */
    POSIX_BRACKET_EXPRESSIONS
}
