/*
 * Swing helpers. One turns a JSplitPane into the IDE's Splitter and keeps its proportion stored
 * under an ID across sessions, tying the splitter's disposal to a parent Disposable. The other
 * builds a combo box model of SDKs sorted with JRuby SDKs last, optionally headed by a string item
 * and a separator marker.
 */
package org.jetbrains.plugins.ruby.utils;

import com.intellij.ide.ui.SplitterProportionsDataImpl;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkTypeId;
import com.intellij.openapi.ui.Splitter;
import com.intellij.openapi.ui.SplitterProportionsData;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.GuiUtils;

import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkType;

public class RubyUIUtil {
  public static void makeSplitterSettingsExternalizable(final JSplitPane pane,
                                                        final String serializationID,
                                                        final Disposable parentDisposable) {
    final SplitterProportionsData splitterProportions = new SplitterProportionsDataImpl();
    splitterProportions.externalizeFromDimensionService(serializationID);

    // The parent is read before the swap, because the replacement splitter is then fetched from
    // this container at index 0.
    final Container container = pane.getParent();

    GuiUtils.replaceJSplitPaneWithIDEASplitter(pane);
    final Splitter splitter = (Splitter)container.getComponent(0);

    // Restoring waits until later on the event thread. The listener is added only after the
    // restore, so the restored proportion is not saved straight back.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {

        splitterProportions.restoreSplitterProportions(container);

        splitter.addPropertyChangeListener(new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent event) {
            // Each proportion change is saved from the container and written to the dimension
            // service under serializationID, so the next call with the same ID restores it.
            if (event.getPropertyName().equals("proportion")) {
              splitterProportions.saveSplitterProportions(container);
              splitterProportions.externalizeToDimensionService(serializationID);
            }
          }
        });
      }
    });

    Disposer.register(parentDisposable, new Disposable() {
      public void dispose() {
        splitter.dispose();
      }
    });
  }

  /**
   * Same as the three-argument form with no leading string item.
   */
  public static CollectionComboBoxModel createSdkComboboxModel(@NotNull final List<Sdk> sdks, @Nullable final Sdk defaultSdk) {
    return createSdkComboboxModel(sdks, defaultSdk, null);
  }

  public static CollectionComboBoxModel createSdkComboboxModel(@NotNull final List<Sdk> sdks, @Nullable final Sdk defaultSdk, @Nullable final String firstValue) {
    // raw list: holds the SDKs and, optionally, a leading string value and separator
    final List items;
    // With a leading value the SDKs are copied, because a String will be inserted. Without one,
    // the caller's own list is sorted in place and handed to the model.
    if (firstValue != null) {
      items = new ArrayList<Sdk>();
      items.addAll(sdks);
    } else {
      items = sdks;
    }

    // Orders any non-JRuby SDK before any JRuby SDK, and otherwise sorts by name. Example: JRuby
    // "a" and MRI "z" sort as "z", then "a".
    Collections.sort(items, new Comparator() {
      public int compare(final Object sdk1, final Object sdk2) {
        SdkTypeId sdkType1 = ((Sdk)sdk1).getSdkType();
        String sdk1Name = ((Sdk)sdk1).getName();
        SdkTypeId sdkType2 = ((Sdk)sdk2).getSdkType();
        String sdk2Name = ((Sdk)sdk2).getName();

        if (sdkType1 instanceof JRubySdkType && !(sdkType2 instanceof JRubySdkType)) {
          return 1;
        }
        if (sdkType2 instanceof JRubySdkType && !(sdkType1 instanceof JRubySdkType)) {
          return -1;
        }

        return sdk1Name.compareTo(sdk2Name);
      }
    });

    // The string goes first and the separator marker second, ahead of the sorted SDKs. defaultSdk
    // is still the item selected initially.
    if (firstValue != null) {
      items.add(0, firstValue);
      items.add(1, "!!!separator!!!");
    }

    return new CollectionComboBoxModel(items, defaultSdk);

  }
}
