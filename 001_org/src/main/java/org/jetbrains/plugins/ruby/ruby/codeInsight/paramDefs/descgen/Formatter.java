package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.descgen;

/**
 * Marks up parts of a generated parameter description for the format it is written in.
 */
public interface Formatter {
  String monospaced(String text);
}
