// Stand-in of the host platform: builds a popup that offers the items of a list; choosing one (Enter or a click) runs the callback.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class PopupChooserBuilder {
    private final JList<?> myList;
    private String myTitle;
    private Runnable myCallback;

    public PopupChooserBuilder(JList<?> list) {
        myList = list;
    }

    public PopupChooserBuilder setTitle(String title) {
        myTitle = title;
        return this;
    }

    /**
     * The flag is ignored in this stub; in the platform it decides whether the user can drag the
     * popup around.
     */
    public PopupChooserBuilder setMovable(boolean movable) {
        return this;
    }

    public PopupChooserBuilder setItemChoosenCallback(Runnable callback) {
        myCallback = callback;
        return this;
    }

    public JBPopup createPopup() {
        final JPopupMenu menu = new JPopupMenu(myTitle);
        menu.add(new JScrollPane(myList));
        final Runnable choose = () -> {
            menu.setVisible(false);
            if (myCallback != null) myCallback.run();
        };
        myList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                choose.run();
            }
        });
        myList.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) choose.run();
            }
        });
        return new JBPopup() {
            @Override
            public void show(RelativePoint point) {
                menu.show(point.getComponent(), point.getPoint().x, point.getPoint().y);
            }

            @Override
            public boolean isVisible() {
                return menu.isVisible();
            }

            @Override
            public void cancel() {
                menu.setVisible(false);
            }
        };
    }
}
