// Stand-in of the host platform: shows a "loading" text over a content while it loads. The text appears only
// when loading lasts longer than the start delay, and goes with stopLoading.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import java.awt.BorderLayout;

public class LoadingDecorator {
    private final JPanel myPanel = new JPanel(new BorderLayout());
    private final JLabel myLoadingLabel = new JLabel("Loading...", SwingConstants.CENTER);
    private final Timer myStartTimer;
    private boolean myLoading;

    public LoadingDecorator(JComponent content, Disposable parent, int startDelayMs) {
        JLayeredPane layers = new JLayeredPane() {
            @Override
            public void doLayout() {
                content.setBounds(0, 0, getWidth(), getHeight());
                myLoadingLabel.setBounds(0, 0, getWidth(), getHeight());
            }
        };
        layers.add(content, JLayeredPane.DEFAULT_LAYER);
        layers.add(myLoadingLabel, JLayeredPane.POPUP_LAYER);
        myLoadingLabel.setVisible(false);
        myPanel.add(layers, BorderLayout.CENTER);
        myStartTimer = new Timer(Math.max(startDelayMs, 0), e -> myLoadingLabel.setVisible(myLoading));
        myStartTimer.setRepeats(false);
        Disposer.register(parent, myStartTimer::stop);
    }

    public JComponent getComponent() {
        return myPanel;
    }

    public void setLoadingText(String text) {
        myLoadingLabel.setText(text);
    }

    /**
     * The takeSnapshot flag is ignored here, unlike in the platform, where it decides whether an
     * image of the content stays painted under the loading text.
     */
    public void startLoading(boolean takeSnapshot) {
        myLoading = true;
        myStartTimer.restart();
    }

    public void stopLoading() {
        myLoading = false;
        myStartTimer.stop();
        myLoadingLabel.setVisible(false);
    }

    public boolean isLoading() {
        return myLoading;
    }
}
