package org.jetbrains.plugins.ruby.module;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.projectRoots.impl.SdkConfigurationUtil;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.util.Condition;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.NullableConsumer;
import com.intellij.util.PlatformUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.ui.SpeedSearchBase;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RubyProjectSettings;
import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkType;
import org.jetbrains.plugins.ruby.ruby.ui.RubySdkRenderer;
import org.jetbrains.plugins.ruby.utils.RubyUIUtil;
import org.jetbrains.plugins.ruby.version.management.rbenv.gemsets.RbenvGemsetManager;

/**
 * Ruby Empty Project Tab
 */
public class EmptyRubyProjectTab {
  private JPanel rootPanel;

  JComboBox sdkComboBox;
  private JLabel sdkLabel;

  private static final Condition<Sdk> LOCAL_RUBY_SDK_CONDITION = new Condition<Sdk>() {
    @Override
    public boolean value(Sdk sdk) {
      return RubySdkUtil.isRubySDK(sdk) && !RubyRemoteInterpreterManager.getInstance().isRemoteSdk(sdk);
    }
  };
  public static final Condition<Sdk> IS_PURE_RBENV_SDK = new Condition<Sdk>() {
    @Override
    public boolean value(Sdk sdk) {
      return !RbenvGemsetManager.getInstance().isGemsetSdk(sdk);
    }
  };

  private static final int COMBO_WIDTH = PlatformUtils.isRubyMine() ? 340 : 150;

  private static final String ADD_SDK_ITEM_TEXT = "Add Ruby SDK...";

  RubyProjectSettings settings;

  public EmptyRubyProjectTab() {
    $$$setupUI$$$();
  }

  @NotNull
  public JPanel createSettingsPanel(@NotNull final RubyProjectSettings settings) {
    this.settings = settings;
    final JPanel rootPanel = new JPanel(new VerticalFlowLayout(0, 2));
    rootPanel.add(createSdkPanel());
    return rootPanel;
  }

  @NotNull
  private JPanel createSdkPanel() {
    sdkLabel.setDisplayedMnemonic('S');
    sdkComboBox.setRenderer(new RubySdkRenderer(sdkComboBox.getRenderer(), true, true));
    refreshSdkList();
    if (settings.getSdk() != null) {
      sdkComboBox.setSelectedItem(settings.getSdk());
    }
    sdkComboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (!SpeedSearchBase.hasActiveSpeedSearch(sdkComboBox)) {
          final Object selectedItem = sdkComboBox.getSelectedItem();
          if (ADD_SDK_ITEM_TEXT.equals(selectedItem)) {
            createNewSdk();
          }
          else {
            final Sdk selectedSdk = (Sdk)selectedItem;
            if (selectedSdk != null) {
              settings.setSdk(selectedSdk);
            }
          }
        }
      }
    });
    return rootPanel;
  }

  final void createNewSdk() {
    final Project project = CommonDataKeys.PROJECT.getData(DataManager.getInstance().getDataContext(sdkComboBox));
    final NullableConsumer<Sdk> callback = new NullableConsumer<Sdk>() {
      @Override
      public void consume(@Nullable Sdk sdk) {
        if (sdk != null) {
          SdkConfigurationUtil.addSdk(sdk);
          refreshSdkList();
          sdkComboBox.setSelectedItem(sdk);
        }
        else {
          sdkComboBox.setSelectedItem(settings.getSdk());
          sdkComboBox.repaint();
        }
      }
    };
    SdkConfigurationUtil.createSdk(project,
                                   ProjectJdkTable.getInstance().getAllJdks(),
                                   callback,
                                   new SdkType[]{RubySdkType.getInstance(), JRubySdkType.getInstance()});
  }

  final void refreshSdkList() {
    final Sdk[] allSdks = ProjectJdkTable.getInstance().getAllJdks();
    final List<Sdk> localRubySdks = ContainerUtil.filter(ContainerUtil.filter(allSdks, LOCAL_RUBY_SDK_CONDITION), IS_PURE_RBENV_SDK);
    sdkComboBox.setModel(RubyUIUtil.createSdkComboboxModel(localRubySdks, null, ADD_SDK_ITEM_TEXT));
  }

  public RubyProjectSettings getSettingsHolder() {
    return settings;
  }

  private void createSdkComboBox() {
    sdkComboBox = new ComboBox(COMBO_WIDTH);
    RubySdkRenderer.installSdkNameSpeedSearch(sdkComboBox);
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method OR call it in your code!
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    createSdkComboBox();
    rootPanel = new JPanel();
    rootPanel.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    rootPanel.add(sdkComboBox,
                  new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer1 = new Spacer();
    rootPanel.add(spacer1,
                  new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    sdkLabel = new JLabel();
    this.setTextWithMnemonic(sdkLabel, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("ruby.project.wizard.tab.project.generator.ruby.sdk"));
    rootPanel.add(sdkLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    sdkLabel.setLabelFor(sdkComboBox);
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return rootPanel;
  }

  /**
   * @see javax.swing.JLabel#setText(String)
   */
  private void setTextWithMnemonic(JLabel l, String text) {
    StringBuffer result = new StringBuffer();
    int mnemonicIndex = -1;
    boolean mnemonicWasSet = false;
    char m = '\0';
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
        if (!mnemonicWasSet && text.charAt(i) != '&') {
          mnemonicWasSet = true;
          m = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    l.setText(result.toString());
    if (mnemonicWasSet) {
      l.setDisplayedMnemonic(m);
      l.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
