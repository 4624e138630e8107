package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

/**
 * How a completion variant of a parameter is written: as a symbol (:name) or as a string ("name").
 */
public enum LookupItemType {
  Symbol,
  String
}
