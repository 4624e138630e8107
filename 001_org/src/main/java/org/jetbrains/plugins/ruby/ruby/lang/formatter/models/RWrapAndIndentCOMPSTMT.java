package org.jetbrains.plugins.ruby.ruby.lang.formatter.models;

import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.indent.RIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap.RWrapCOMPSTMT;

/**
 * Elements whose compound statement goes on lines of its own, indented: the bodies of if, while,
 * def, class and the like (a mark for the formatter).
 */
public interface RWrapAndIndentCOMPSTMT extends RWrapCOMPSTMT, RIndentCOMPSTMT {
}
