// Stand-in of the host platform: a panel that covers its content with a "loading" label while work runs.
package com.intellij.ui.components;

import com.intellij.openapi.Disposable;

import javax.swing.*;
import java.awt.*;

/**
 * Puts a plain "Loading..." label over the content at once on startLoading; the platform's panel
 * shows an animated indicator instead.
 */
public class JBLoadingPanel extends JPanel {
    private final JLayeredPane myPane = new JLayeredPane();
    private final JLabel myLoadingLabel = new JLabel("Loading...", SwingConstants.CENTER);
    private final JPanel myContent;
    private boolean myLoading;

    public JBLoadingPanel(LayoutManager manager, Disposable parent) {
        super(new BorderLayout());
        myContent = new JPanel(manager);
        myLoadingLabel.setVisible(false);
        myPane.setLayout(new OverlayLayout(myPane));
        myPane.add(myLoadingLabel, JLayeredPane.PALETTE_LAYER);
        myPane.add(myContent, JLayeredPane.DEFAULT_LAYER);
        super.add(myPane, BorderLayout.CENTER);
    }

    public JPanel getContentPanel() {
        return myContent;
    }

    public void startLoading() {
        myLoading = true;
        myLoadingLabel.setVisible(true);
        myContent.setEnabled(false);
    }

    public void stopLoading() {
        myLoading = false;
        myLoadingLabel.setVisible(false);
        myContent.setEnabled(true);
    }

    public boolean isLoading() {
        return myLoading;
    }
}
