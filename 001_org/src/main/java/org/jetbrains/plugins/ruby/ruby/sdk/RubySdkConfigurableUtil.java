/*
 * Offers a popup for adding a Ruby interpreter. suggestAndAddSdk gathers suggested home paths for
 * each given SDK type, skipping paths that existing SDKs already use. It adds two fixed entries,
 * one for a new local interpreter and one for a new remote one. showSuggestedHomesPopup lists them
 * all and, when the user picks one, runs the matching path. A suggested path is set up directly,
 * "New local" opens the standard SDK creation dialog, and "New remote" goes through the remote
 * interpreter manager. Each path that makes an SDK passes it to the caller's callback.
 */
package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.projectRoots.impl.SdkConfigurationUtil;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.NullableConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;

public final class RubySdkConfigurableUtil {

  /**
   * These labels are keys in the same map as real home paths, and onChosen tells them apart by
   * string equality.
   */
  private static final String newLocalLabel = "New local...";
  private static final String newRemoteLabel = "New remote...";

  private RubySdkConfigurableUtil() {
  }

  /**
   * Suggest all possible SDKs for the specified types
   */
  public static void suggestAndAddSdk(@Nullable final Project project, @NotNull final Sdk[] existingSdks,
                                      @NotNull final RelativePoint point,
                                      @NotNull final NullableConsumer<Sdk> callback,
                                      @NotNull final SdkType... sdkTypes) {
    // With assertions off an empty array gets past this line, the check below then adds no labels,
    // and the empty map sends control to createSdk.
    assert(sdkTypes.length>0);
    // Insertion order keeps suggestions grouped by type order, with the two labels last. A path
    // suggested by several types keeps its first position but maps to the last type that suggested
    // it.
    Map<String, SdkType> suggestedSdkHomes = new LinkedHashMap<>();
    for (SdkType sdkType : sdkTypes) {
      Collection<String> suggestionsByType = SdkConfigurationUtil.filterExistingPaths(sdkType, sdkType.suggestHomePaths(), existingSdks);
      for (String suggestion : suggestionsByType) {
        suggestedSdkHomes.put(suggestion, sdkType);
      }
    }

    if (sdkTypes.length > 0) {
      suggestedSdkHomes.put(newLocalLabel, sdkTypes[0]);
      suggestedSdkHomes.put(newRemoteLabel, sdkTypes[0]);
    }

    // With at least one type the two labels alone give a size of 2, so the popup is shown whenever
    // any type is given.
    if (suggestedSdkHomes.size() > 1) {
      showSuggestedHomesPopup(project, existingSdks, suggestedSdkHomes, sdkTypes, point, callback);
    } else {
      SdkConfigurationUtil.createSdk(project, existingSdks, callback, sdkTypes);
    }
  }

  private static void showSuggestedHomesPopup(@Nullable final Project project, @NotNull final Sdk[] existingSdks,
                                              @NotNull final Map<String, SdkType> suggestedSdkHomes,
                                              @NotNull final SdkType[] sdkTypes,
                                              @NotNull RelativePoint point,
                                              @NotNull final NullableConsumer<Sdk> callback) {
    // The popup lists the map's keys in insertion order.
    final ArrayList<String> sdkHomes = new ArrayList<>(suggestedSdkHomes.keySet());
    final BaseListPopupStep<String> step = new BaseListPopupStep<String>("Select Interpreter Path", sdkHomes) {
      @Override
      @NotNull
      public String getTextFor(String value) {
        // Shows paths with the platform's separators; the stored value is left unchanged.
        return FileUtil.toSystemDependentName(value);
      }

      @Override
      public PopupStep onChosen(String selectedValue, boolean finalChoice) {
        // doFinalStep runs the action once the popup has closed.
        return doFinalStep(new Runnable() {
          public void run() {
            // Both labels map to the first type, but the type is used only in the final branch,
            // for a real path.
            final SdkType sdkType = suggestedSdkHomes.get(selectedValue);
            if (newLocalLabel.equals(selectedValue)) {
              // Deferred with the current modality so the creation dialog opens after the popup
              // has gone.
              ApplicationManager.getApplication().invokeLater(new Runnable() {
                public void run() {
                  SdkConfigurationUtil.createSdk(project, existingSdks, callback, sdkTypes);
                }
              }, ModalityState.current());
            } else if (newRemoteLabel.equals(selectedValue)) {

              RubyRemoteInterpreterManager rubyRemoteInterpreterManager = RubyRemoteInterpreterManager.getInstance();
              if (rubyRemoteInterpreterManager.isEnabled()) {
                Sdk remoteSdk = rubyRemoteInterpreterManager.addRemoteSdk(project, Collections.<Sdk>unmodifiableCollection(Arrays.asList(existingSdks)), sdkTypes);
                callback.consume(remoteSdk);
              } else {
                Messages.showErrorDialog("The Remote Hosts Access plugin is missing. Please enable the plugin in " + ShowSettingsUtil.getSettingsMenuName() + " | Plugins.","Add Remote Interpreter");
              }
            } else {
              //noinspection ConstantConditions
              final Sdk newSdk =
                SdkConfigurationUtil.setupSdk(existingSdks, LocalFileSystem.getInstance().findFileByPath(selectedValue), sdkType, false, null, null);
              // The chosen path is resolved in the local file system and set up with the type
              // recorded for it, then handed to the callback.
              callback.consume(newSdk);
            }
          }
        });
      }

    };

    // The popup is placed at the caller's point.
    final ListPopup popup = JBPopupFactory.getInstance().createListPopup(step);
    popup.show(point);
  }
}
