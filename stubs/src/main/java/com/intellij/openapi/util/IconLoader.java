// Stand-in of the host platform: loads icons from the class path; an icon the class path lacks is an empty
// 16x16 one.
package com.intellij.openapi.util;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;

public class IconLoader {
    public static Icon getIcon(String path) {
        URL url = IconLoader.class.getResource(path);
        return url != null ? new ImageIcon(url) : new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
            }

            @Override
            public int getIconWidth() {
                return 16;
            }

            @Override
            public int getIconHeight() {
                return 16;
            }

            @Override
            public String toString() {
                return path;
            }
        };
    }
}
