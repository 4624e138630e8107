/*
 * Opens activated hyperlinks in the browser through BrowserUtil, and shows a hand cursor on the
 * given component while the pointer is over a link.
 */
package org.jetbrains.plugins.ruby.utils;

import com.intellij.ide.BrowserUtil;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jetbrains.annotations.NotNull;

public class OpenLinkInBrowserHyperlinkListener implements HyperlinkListener {
  /**
   * Receives the cursor changes; it need not be the event's source, so the caller picks which
   * component shows them.
   */
  private final Component component;

  public OpenLinkInBrowserHyperlinkListener(@NotNull final Component component) {
    this.component = component;
  }

  @Override
  public void hyperlinkUpdate(final HyperlinkEvent e) {
    final HyperlinkEvent.EventType type = e.getEventType();
    if (type.equals(HyperlinkEvent.EventType.ACTIVATED)) {
      BrowserUtil.browse(e.getURL());
    } else if (type.equals(HyperlinkEvent.EventType.ENTERED)) {
      component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    } else if (type.equals(HyperlinkEvent.EventType.EXITED)) {
      // Sets the default cursor rather than a saved one, so a custom cursor the component had
      // before entering is not restored.
      component.setCursor(Cursor.getDefaultCursor());
    }

  }
}
