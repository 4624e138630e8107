// Stand-in of the host platform: yes, no or "don't know".
package com.intellij.util;

public enum ThreeState {
    YES, NO, UNSURE
}
