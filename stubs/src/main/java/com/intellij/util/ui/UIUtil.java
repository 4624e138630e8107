// Stand-in of the host platform: user interface helpers.
package com.intellij.util.ui;

public class UIUtil {
    public enum ComponentStyle {
        LARGE(1.2f), REGULAR(1f), SMALL(0.85f), MINI(0.7f);

        private final float myScale;

        ComponentStyle(float scale) {
            myScale = scale;
        }

        public float getScale() {
            return myScale;
        }
    }
}
