package org.jetbrains.plugins.ruby.ruby.presentation;

/**
 * Shared by the Ruby presentation helpers, which implement it; the name format flags they take
 * (bit 1: short name, 0x200: full name) are written inline.
 */
public interface RPresentationConstants {
}
