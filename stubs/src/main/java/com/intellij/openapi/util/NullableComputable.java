// Stand-in of the host platform: a computation whose result may be null.
package com.intellij.openapi.util;

public interface NullableComputable<T> extends Computable<T> {
}
