/*
 * Settings page that picks the Ruby interpreter for a project or a single module, shows the
 * selected interpreter's gems in a searchable tree, installs or updates gems and sets the language
 * level. For rbenv, several gemset SDKs that share one root can be marked together. Marks live as
 * user data on the Sdk objects. Changes to SDKs take effect at once but are recorded as commands
 * on undoStack, so reset and disposeUIResources can roll them back and apply can commit them. The
 * SDK list selection drives updateSelection, which refreshes the combo, the checkbox, the error
 * label and, through RootNode, the gem tree.
 */
package org.jetbrains.plugins.ruby.settings;

import com.intellij.icons.AllIcons;
import com.intellij.ide.ui.search.SearchUtil;
import com.intellij.ide.util.treeView.AbstractTreeBuilder;
import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.ShortcutSet;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.DumbModePermission;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.projectRoots.SdkTypeId;
import com.intellij.openapi.projectRoots.impl.SdkConfigurationUtil;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.LoadingDecorator;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.AnActionButtonRunnable;
import com.intellij.ui.AnActionButtonUpdater;
import com.intellij.ui.BrowserHyperlinkListener;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.ColoredTreeCellRenderer;
import com.intellij.ui.JBColor;
import com.intellij.ui.JBSplitter;
import com.intellij.ui.RowIcon;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.ToggleActionButton;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.TreeSpeedSearch;
import com.intellij.ui.TreeUIHelper;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.speedSearch.SpeedSearchSupply;
import com.intellij.ui.treeStructure.SimpleNode;
import com.intellij.ui.treeStructure.SimpleTree;
import com.intellij.ui.treeStructure.SimpleTreeStructure;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.Function;
import com.intellij.util.IconUtil;
import com.intellij.util.NullableConsumer;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.HashSet;
import com.intellij.util.text.VersionComparatorUtil;
import com.intellij.util.ui.EmptyIcon;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.tree.TreeUtil;

import icons.RubyIcons;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemModificationUtil;
import org.jetbrains.plugins.ruby.gem.ui.AddGemDialog;
import org.jetbrains.plugins.ruby.gem.ui.GemUiUtil;
import org.jetbrains.plugins.ruby.rails.preload.spring.SpringUtil;
import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkConfigurableUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkPatcher;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkType;
import org.jetbrains.plugins.ruby.ruby.ui.RubySdkRenderer;
import org.jetbrains.plugins.ruby.rvm.RVMSupportUtil;
import org.jetbrains.plugins.ruby.settings.commands.AddSdkCommand;
import org.jetbrains.plugins.ruby.settings.commands.BaseSdkCommand;
import org.jetbrains.plugins.ruby.settings.commands.ChangeIgnoreGlobalGemsetCommand;
import org.jetbrains.plugins.ruby.settings.commands.ChangeLanguageLevelCommand;
import org.jetbrains.plugins.ruby.settings.commands.RemoveSdkCommand;
import org.jetbrains.plugins.ruby.utils.RubyUIUtil;
import org.jetbrains.plugins.ruby.version.management.rbenv.gemsets.RbenvGemsetManager;

/**
 * The settings framework calls createComponent, isModified, apply, reset and disposeUIResources,
 * while the Disposable side lets the tree builder be released through the disposer tree.
 */
public class RbenvGemsetsNewRubyIdeSdkConfigurable implements Configurable, Disposable, Configurable.NoScroll {
  private static final Logger LOG = Logger.getInstance(RbenvGemsetsNewRubyIdeSdkConfigurable.class);
  /**
   * A mark is a Pair of (module, or null at project level, and markValue) stored under this key.
   * The key is an instance field, so each configurable creates its own key and reads only marks
   * written through it.
   */
  private final Key<Pair<Module, Object>> sdkMarkKey = Key.create("Sdk is marked");
  /**
   * A sentinel that fills the second slot of the mark pair. isMarked only checks that a pair
   * exists and looks at its first element.
   */
  private static final Object markValue = new Object();
  private static final Icon markIcon = RubyIcons.Ruby.Checkmark;
  /**
   * Holds the Ruby and JRuby SDKs. Its selection is copied into selectedSdk by updateSelection and
   * decides which SDK the gem tree lists.
   */
  private JBList sdkList = new JBList();
  @NotNull
  final Project project;
  @Nullable
  private final Module module;
  /**
   * True for the project-level page. It selects where the configured SDK is read and written
   * (project or module) and which module value a mark carries.
   */
  private final boolean projectLevel;
  private ComboBox languageLevelCombo = new ComboBox();
  private JCheckBox ignoreGlobalGempathCheckBox = new JBCheckBox("Ignore global gempath");
  private JPanel mainPanel = new JPanel(new BorderLayout());
  /**
   * Each direct change made while the page is open pushes a command here: add, remove, mark,
   * unmark, language level and ignore-gempath. A non-empty stack makes isModified true. Reset and
   * disposeUIResources undo the commands newest first, and apply clears the stack so the changes
   * stay.
   */
  private final Stack<BaseSdkCommand> undoStack = new Stack<BaseSdkCommand>();
  /**
   * Copy of the list selection, refreshed by updateSelection. The gem toolbar actions, the tree
   * renderer and the gem refresh callback all read it.
   */
  Sdk selectedSdk;
  /**
   * Language level in effect at construction or at the last apply. apply passes it as the old
   * level when pushing the newly chosen one.
   */
  private LanguageLevel languageLevel;
  private final Tree tree;
  final LoadingDecorator loadingDecorator;
  private final JLabel errorLabel = new JLabel();
  final AbstractTreeBuilder treeBuilder;

  /**
   * The project-level page still looks up a Ruby module (possibly null) for gemset configuration
   * and gem dialogs. Its marks are stored with a null module.
   */
  public RbenvGemsetsNewRubyIdeSdkConfigurable(@NotNull final Project project) {
    this(project, RModuleUtil.getInstance().getModuleWithRubySupport(project), true);
  }

  public RbenvGemsetsNewRubyIdeSdkConfigurable(@NotNull final Module module) {
    this(module.getProject(), module, false);
  }

  /**
   * The steps run in a fixed order: marks are seeded before the list renderer is installed, and
   * updateSelection first runs only after treeBuilder and loadingDecorator exist, because its
   * refresh uses both.
   */
  public RbenvGemsetsNewRubyIdeSdkConfigurable(@NotNull final Project project, @Nullable final Module module, final boolean global) {
    this.project = project;
    this.module = module;
    this.projectLevel = global;
    selectedSdk = getConfiguredSdk();
    languageLevel = RubyLanguageLevelPusher.getEffectiveLanguageLevel(selectedSdk);
    sdkList.setSelectedValue(selectedSdk, true);
    // Clears whatever this page's key reports as marked before marks are seeded from the stored
    // configuration.
    for (Sdk sdk : getAllMarkedSDKs()) {
      doUnmarkSdk(sdk);
    }
    final RbenvGemsetManager manager = RbenvGemsetManager.getInstance();
    // rbenv gemsets are read only when a module and a configured SDK exist. Open documents are
    // saved first so the configuration read afterwards matches the editors.
    if (this.module != null && selectedSdk != null) {
      FileDocumentManager.getInstance().saveAllDocuments();
      Collection<String> configuredGemsets = manager.getRbenvConfiguredGemsets(this.module);
      // Gemset SDKs of the configured interpreter share its home path. Each one is pre-marked when
      // its gemset is in the module's configured list, or when it is the global gemset and the
      // module has not disabled global.
      for (Sdk sdk : RbenvGemsetManager.getInstance().getRubySdks()) {
        if (Comparing.equal(sdk.getHomePath(), selectedSdk.getHomePath())) {
          String gemsetName = manager.getRbenvGemset(sdk);
          if (gemsetName != null && (configuredGemsets.contains(gemsetName) || manager.isGlobalGemsetSdk(sdk) && !manager.hasGlobalDisabled(this.module)) && !isMarked(sdk)) {
            doMarkSdk(sdk);
          }
        }
      }
    }
    // doMarkSdk is used instead of markSdk so that seeding pushes nothing onto undoStack and
    // isModified starts false. Both calls ignore null, so a missing configured SDK or root is
    // harmless.
    doMarkSdk(selectedSdk);
    final Sdk rootRbenvSdk = selectedSdk != null ? manager.findRootRbenvSdk(selectedSdk) : null;
    doMarkSdk(rootRbenvSdk);

    sdkList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    sdkList.setCellRenderer(new ColoredListCellRenderer() {
      @Override
      protected void customizeCellRenderer(JList list, Object value, int index, boolean selected, boolean hasFocus) {
        if (!(value instanceof Sdk)) {
          return;
        }
        Sdk sdk = (Sdk)value;
        SdkTypeId type = sdk.getSdkType();
        if (type instanceof SdkType) {
          // Two-slot icon: slot 0 holds the check mark or a blank of the same size so names stay
          // aligned, and slot 1 holds the SDK type icon.
          final RowIcon icon = new RowIcon(2);
          icon.setIcon(EmptyIcon.ICON_16, 0);
          if (isMarked(sdk)) {
            icon.setIcon(markIcon, 0);
          }
          icon.setIcon(((SdkType)type).getIcon(), 1);
          setIcon(icon);

          String gemsetName = manager.getRbenvGemset(sdk);
          // For RVM interpreters the RVM gemset name replaces the rbenv one.
          if (RVMSupportUtil.isRVMInterpreter(sdk)) {
            gemsetName = RVMSupportUtil.getGemset(sdk);
          }

          // Plain and remote SDKs show their own name, followed by the greyed credentials id when
          // one is set.
          if (gemsetName == null || RubyRemoteInterpreterManager.getInstance().isRemoteSdk(sdk)) {
            append(sdk.getName());
            String credentialsTypeName = RubySdkUtil.getRubySdkAdditionalData(sdk).getConnectionCredentialId();
            if (StringUtil.isNotEmpty(credentialsTypeName)) {
              append(" (" + credentialsTypeName + ")", SimpleTextAttributes.GRAYED_ATTRIBUTES);
            }
          }
          else {
            // Gemset rows drop the type icon and lead with the gemset name, then the interpreter
            // name without the "RVM: " prefix and " [gemset]" suffix. For example, "RVM: ruby-2.1
            // [rails]" with gemset "rails" loses 5 leading and 3+5=8 trailing characters and shows
            // "rails (ruby-2.1)".
            icon.setIcon(EmptyIcon.ICON_16, 1);
            append(gemsetName);
            String sdkName = sdk.getName();
            if (sdkName.startsWith("RVM: ")) sdkName = sdkName.substring(5);
            if (sdkName.endsWith(" [" + gemsetName + "]"))
              sdkName = sdkName.substring(0, sdkName.length() - (3 + gemsetName.length()));
            append(" (" + sdkName + ")", SimpleTextAttributes.GRAYED_ATTRIBUTES);
          }
        }
      }
    });
    languageLevelCombo.setRenderer(new RubySdkRenderer(languageLevelCombo.getRenderer(), true, true));
    reloadSdkList();
    // Initial language levels for the configured SDK. updateSelection replaces this model whenever
    // the selection changes.
    languageLevelCombo.setModel(new DefaultComboBoxModel(RubySdkUtil.getSupportedLanguageLevels(selectedSdk)));
    // The empty override skips the base tree's helper setup. Speed search here comes from
    // MyTreeSpeedSearch, which filters the tree instead of only highlighting it.
    tree = new SimpleTree() {
      @Override
      protected void configureUiHelper(TreeUIHelper helper) {
      }
    };
    tree.setRootVisible(false);
    // The hidden root is a RootNode whose children are rebuilt from the selected SDK's gems every
    // time getChildren is called.
    treeBuilder = new AbstractTreeBuilder(tree, (DefaultTreeModel)tree.getModel(), new SimpleTreeStructure.Impl(new RootNode()), null);
    final MyTreeSpeedSearch speedSearch = new MyTreeSpeedSearch(treeBuilder);
    TreeUtil.expandRootChildIfOnlyOne(tree);
    // The builder is disposed with this configurable, which is itself registered under the project
    // further down.
    Disposer.register(this, treeBuilder);
    tree.setCellRenderer(new ColoredTreeCellRenderer() {
      @Override
      public void customizeCellRenderer(@NotNull JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // String user objects are drawn as plain text. Anything else is mapped back through the
        // builder to its RenderedNode, and rows without a node or gem name stay empty.
        final Object userObject = ((DefaultMutableTreeNode)value).getUserObject();
        if (userObject instanceof String) {
          append((String)userObject);
          return;
        }
        final DefaultMutableTreeNode node = treeBuilder.getUi().getNodeForElement(userObject, false);
        if (node == null || !(node.getUserObject() instanceof RenderedNode)) return;
        final RenderedNode renderedNode = (RenderedNode)node.getUserObject();
        final String name = renderedNode.getGemName();
        if (name == null) return;
        // The part of the name matching the speed search prefix is highlighted, and the version
        // suffix uses the same pattern.
        final String pattern = speedSearch.getEnteredPrefix();
        SearchUtil.appendFragments(pattern, name, SimpleTextAttributes.STYLE_PLAIN, null, null, this);
        // Only single-version GemNodes and VersionNodes carry a version. Grouped GemNodes have a
        // null version and show just the name.
        if (renderedNode.getGemVersion() != null) {
          String gemset = "";
          GemInfo gemInfo = renderedNode.getGem();
          // The gemset suffix is looked up only for gems of the currently selected SDK, compared
          // by identity.
          if (gemInfo.getSdk() == selectedSdk) {
            String assumingGemset = manager.fetchGemGemset(gemInfo);
            if (assumingGemset != null) {
              gemset = " [" + assumingGemset + "]";
            }
          }

          SearchUtil.appendFragments(pattern, " (" + renderedNode.getGemVersion() + ")" + gemset, SimpleTextAttributes.STYLE_ITALIC,
                                     SimpleTextAttributes.GRAYED_ATTRIBUTES.getFgColor(),
                                     null, this);
        }
      }
    });
    final JTree jTree = treeBuilder.getTree();
    assert jTree != null;
    jTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    // Gem toolbar. Install reuses the NewElement shortcut, and Update uses meta R on Mac and F5
    // elsewhere. Both are disabled while no SDK is selected.
    final JPanel treePanel = ToolbarDecorator.createDecorator(jTree)
      .addExtraAction(new AnActionButton("Install Gem", IconUtil.getAddIcon()) {
        @Override
        public ShortcutSet getShortcut() {
          return ActionManager.getInstance().getAction("NewElement").getShortcutSet();
        }

        @Override
        public void actionPerformed(AnActionEvent e) {
          doInstallGem(treeBuilder, module, project, selectedSdk);
        }

        @Override
        public boolean isEnabled() {
          return super.isEnabled() && selectedSdk != null;
        }
      })
      .addExtraAction(new AnActionButton("Update Gems", AllIcons.Actions.Refresh) {
        @Override
        public ShortcutSet getShortcut() {
          if (SystemInfo.isMac) {
            return CustomShortcutSet.fromString("meta R");
          }
          else {
            return CustomShortcutSet.fromString("F5");
          }
        }

        @Override
        public void actionPerformed(AnActionEvent e) {
          // The gem cache is refreshed before the dialog so it sees current gems, and again after
          // it so the rebuilt tree shows what the dialog changed.
          assert selectedSdk != null;
          GemManager.getInstance().refresh(selectedSdk);
          final AddGemDialog dialog = new AddGemDialog(selectedSdk, project, module, true);
          dialog.show();
          dialog.cleanGems();
          GemManager.getInstance().refresh(selectedSdk);
          AbstractTreeStructure structure = treeBuilder.getTreeStructure();
          // Without a tree structure there is nothing to rebuild, so the tree is left as it is.
          if (structure == null) return;
          final RootNode root = (RootNode)structure.getRootElement();
          root.rebuild();
          treeBuilder.getUi().doUpdateFromRoot();
        }

        @Override
        public boolean isEnabled() {
          return super.isEnabled() && selectedSdk != null;
        }
      }).createPanel();
      // The overlay covers the gem tree panel while updateSelection reloads gems. It is tied to
      // this configurable's lifetime.
      loadingDecorator = new LoadingDecorator(treePanel, this, 50);
      loadingDecorator.setLoadingText("Updating...");

    sdkList.addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e) {
        updateSelection();
      }
    });
    // The previous ignore state is pushed before the SDK is changed, so reset restores it. The
    // tree is rebuilt from the updated SDK, and the full selection refresh, which reloads gems,
    // runs only when the value actually changed.
    ignoreGlobalGempathCheckBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        final Sdk sdk = (Sdk)sdkList.getSelectedValue();
        boolean wasIgnore = RVMSupportUtil.isGlobalGempathIgnored(sdk);
        undoStack.push(new ChangeIgnoreGlobalGemsetCommand(sdk, wasIgnore));
        boolean ignore = ignoreGlobalGempathCheckBox.isSelected();
        RVMSupportUtil.updateSdk(sdk, ignore);
        final AbstractTreeStructure structure = treeBuilder.getTreeStructure();
        if (structure == null) return;
        final RootNode root = (RootNode)structure.getRootElement();
        root.rebuild();
        treeBuilder.getUi().doUpdateFromRoot();
        if (wasIgnore != ignore) {
          updateSelection();
        }
      }
    });

    // Read-only HTML pane in the label font and colour that shows the selected gem's description.
    // Links open in the browser.
    final JTextPane docPane = new JTextPane();
    docPane.setMargin(new Insets(3, 5, 3, 5));
    HTMLEditorKit kit = new HTMLEditorKit();
    docPane.setEditable(false);
    docPane.setDisabledTextColor(JBColor.RED);
    kit.getStyleSheet().addRule(UIUtil.displayPropertiesToCSS(UIUtil.getLabelFont(), UIUtil.getLabelForeground()));
    docPane.setEditorKit(kit);
    docPane.setContentType("text/html");
    docPane.addHyperlinkListener(BrowserHyperlinkListener.INSTANCE);
    final JBScrollPane docScrollPane = new JBScrollPane(docPane);
    // Only selections that resolve to a RenderedNode load a description. Other rows leave the pane
    // as it was.
    jTree.addTreeSelectionListener(new TreeSelectionListener() {
      @Override
      public void valueChanged(TreeSelectionEvent e) {
        final TreePath treePath = e.getNewLeadSelectionPath();
        if (treePath != null) {
          final Object node = treePath.getLastPathComponent();
          final Object userObject = treeBuilder.getUi().getElementFor(node);
          if (userObject instanceof RenderedNode) {
            GemInfo gem = ((RenderedNode)userObject).getGem();
            GemUiUtil.fetchDescription(docPane, gem);
          }
        }
      }
    });
    // The first refresh runs before the combo listener is attached, so filling the combo here
    // cannot push a language-level command. Later refreshes select the SDK's effective level,
    // which the listener treats as no change.
    updateSelection();

    languageLevelCombo.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // When the SDK supports a single level the combo is disabled and selections never reach
        // the SDK.
        if (!languageLevelCombo.isEnabled()) return;
        final Sdk sdk = (Sdk)sdkList.getSelectedValue();

        final LanguageLevel oldLanguageLevel = RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk);
        final LanguageLevel newLanguageLevel = getSelectedLanguageLevel();

        // The new level is set on the SDK at once, and the old level is kept in the command so
        // reset can put it back.
        if (sdk != null && oldLanguageLevel != newLanguageLevel) {
          undoStack.push(new ChangeLanguageLevelCommand(sdk, oldLanguageLevel));
          RubyLanguageLevelPusher.setEffectiveLanguageLevel(sdk, newLanguageLevel);
          updateSelection();
        }
      }
    });

    // Registers this page for disposal together with the project.
    Disposer.register(this.project, this);

    // Space toggles the mark on the selected SDK while keeping the marks consistent. For example,
    // with root R and gemsets G1 and G2, marking G2 also marks R if needed, and unmarking R also
    // unmarks G1 and G2.
    AnActionButton markTool = new ToggleActionButton(RBundle.message("ruby.ide.sdk.configurable.rbenv.sdk.mark.action.title"), markIcon) {
          @Override
          public boolean isSelected(AnActionEvent e) {
            Sdk sdk = getSelectedSdk();
            return isMarked(sdk);
          }

          @Override
          public void setSelected(AnActionEvent e, boolean state) {
            final Object selectedValue = sdkList.getSelectedValue();
            if (!(selectedValue instanceof Sdk)) return;

            final Sdk selectedSdk = (Sdk)selectedValue;
            // The gemset family is the selected SDK's gemsets plus their root when one exists. The
            // list returned by the manager is extended in place.
            final List<Sdk> gemsets = manager.getGemsetsSdk(selectedSdk);
            final Sdk rootSdk = manager.findRootRbenvSdk(selectedSdk);
            if (rootSdk != null) {
              gemsets.add(rootSdk);
            }

            final List<Sdk> markedSdks = getAllMarkedSDKs();
            //double mark of sdks (not of one sdk)
            if (!manager.isRbenvSdk(selectedSdk)) {
              for (Sdk cur : markedSdks) {
                if (cur != selectedSdk) {
                  unmarkSdk(cur);
                }
              }
            }
            // For an rbenv SDK only marks outside its family are cleared, so gemsets of the same
            // root can be marked together.
            if (manager.isRbenvSdk(selectedSdk)) {
              for (Sdk cur : ContainerUtil.subtract(markedSdks, gemsets)) {
                unmarkSdk(cur);
              }
            }


            // Goes through markSdk and unmarkSdk so each step is recorded, or cancelled against an
            // earlier opposite step.
            if (isMarked(selectedSdk)) {
              unmarkSdk(selectedSdk);
            }
            else {
              markSdk(selectedSdk);
            }
            // Unmarking the root drops all its marked gemsets, while marking or unmarking a gemset
            // keeps its root marked, because apply configures the root as the SDK.
            if (selectedSdk == rootSdk) {
              if (!isMarked(selectedSdk)) {
                for (Sdk sdk : gemsets) {
                  if (isMarked(sdk)) {
                    unmarkSdk(sdk);
                  }
                }
              }
            }
            else if (rootSdk != null) {
              if (!isMarked(rootSdk)) {
                markSdk(rootSdk);
              }
            }


            // Errors are recomputed after every toggle, and the error label stays until the marks
            // are valid again.
            final String error = getSdkErrors();
            if (error != null) {
              showError(error);
            }
            else {
              hideErrorLabel();
            }
            sdkList.revalidate();
          }
        };
    markTool.setShortcut(CustomShortcutSet.fromString("SPACE"));

    final JPanel sdkPanel = ToolbarDecorator.createDecorator(sdkList)
      .disableUpDownActions()
      .setAddAction(new AnActionButtonRunnable() {
        @Override
        public void run(AnActionButton button) {
          final NullableConsumer<Sdk> callback = new NullableConsumer<Sdk>() {
            @Override
            public void consume(@Nullable Sdk newSdk) {
              if (newSdk != null) {
                undoStack.push(new AddSdkCommand(newSdk));
                SdkConfigurationUtil.addSdk(newSdk);
                reloadSdkList();
                sdkList.setSelectedValue(newSdk, true);
              }
            }
          };
          final RelativePoint point = button.getPreferredPopupPoint();
          assert point != null;
          RubySdkConfigurableUtil.suggestAndAddSdk(project, ProjectJdkTable.getInstance().getAllJdks(), point, callback, RubySdkType.getInstance(), JRubySdkType.getInstance());
        }
      })
      .setRemoveAction(new AnActionButtonRunnable() {
        @Override
        public void run(AnActionButton button) {
          removeSelectedSdk();
        }
      })
      .setRemoveActionUpdater(new AnActionButtonUpdater() {
        @Override
        public boolean isEnabled(AnActionEvent e) {
          Sdk sdk = getSelectedSdk();
          return manager.getRbenvGemset(sdk)==null && RVMSupportUtil.getGemset(sdk) == null || RubyRemoteInterpreterManager.getInstance().isRemoteSdk(sdk);
        }
      })
      .addExtraAction(markTool)
      .createPanel();

    JBSplitter splitter = new JBSplitter(false, .5f);
    splitter.setSplitterProportionKey("ruby.sdk.configurable.top.splitter");
    splitter.setFirstComponent(sdkPanel);
    splitter.setSecondComponent(loadingDecorator.getComponent());

    final JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    final JBLabel languageLevelLabel = new JBLabel("Language level:");
    bottomPanel.add(languageLevelLabel);
    bottomPanel.add(languageLevelCombo);
    bottomPanel.add(ignoreGlobalGempathCheckBox);

    JPanel leftUnderGemsetsPanel = new JPanel(new BorderLayout());
    leftUnderGemsetsPanel.add(splitter, BorderLayout.CENTER);
    leftUnderGemsetsPanel.add(bottomPanel, BorderLayout.SOUTH);

    JBSplitter jbSplitter = new JBSplitter(true, .5f);
    jbSplitter.setSplitterProportionKey("ruby.sdk.configurable.main.splitter");

    jbSplitter.setFirstComponent(leftUnderGemsetsPanel);
    jbSplitter.setSecondComponent(docScrollPane);
    mainPanel.add(jbSplitter, BorderLayout.CENTER);

    // Re-selects and scrolls to the current SDK after pending UI events, once the list is laid
    // out.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        sdkList.setSelectedValue(getSelectedSdk(), true);
      }
    });
  }

  /**
   * After the dialog closes, gems are refreshed with background dumb mode allowed, the module's
   * gemset is updated when a module exists, and the tree is rebuilt. The caller must pass a
   * non-null SDK.
   */
  static void doInstallGem(AbstractTreeBuilder builder, Module module, Project project, Sdk selectedSdk) {
    assert selectedSdk != null;
    final AddGemDialog dialog = new AddGemDialog(selectedSdk, project, module, false);
    dialog.show();
    dialog.cleanGems();
    DumbService.allowStartingDumbModeInside(DumbModePermission.MAY_START_BACKGROUND, new Runnable() {
      @Override
      public void run() {
        GemManager.getInstance().refresh(selectedSdk);
        if (module != null){
          GemManager.updateGemset(module);
        }
      }});
    AbstractTreeStructure structure = builder.getTreeStructure();
    if (structure == null) return;
    final RootNode root = (RootNode)structure.getRootElement();
    root.rebuild();
    builder.getUi().doUpdateFromRoot();
  }

  /**
   * Each failing check adds "\n<message>;" in a fixed order: different homes, multiple RVM
   * interpreters, nothing marked. For example, with nothing marked the result is "\n" plus the
   * no-SDK message plus ";". With no failures the result is null.
   */
  @Nullable
  public String getSdkErrors() {
    String error = "";
    String differentRbenvSdksError = getDifferentRbenvSdksError();
    if (differentRbenvSdksError != null) {
      error += "\n" + differentRbenvSdksError + ";";
    }
    String multipleRVMSdksError = getMultipleRVMSdksError();
    if (multipleRVMSdksError != null) {
      error += "\n" + multipleRVMSdksError + ";";
    }
    String noSdksError = getNoSdkError();
    if (noSdksError != null) {
      error += "\n" + noSdksError + ";";
    }

    return error.isEmpty() ? null : error;
  }

  @Nullable
  public String getDifferentRbenvSdksError() {
    // Gemsets of one interpreter share its home path, so any number of them pass. Two marked
    // interpreters with different homes produce two distinct paths and fail.
    if (ContainerUtil.newHashSet(getMarkedSDKHomePaths()).size() > 1) {
      return RBundle.message("ruby.ide.sdk.configurable.rbenv.gemsets.different.selected");
    }
    return null;
  }

  @Nullable
  public String getMultipleRVMSdksError() {
    // More than one marked RVM interpreter is an error even when their home paths match.
    List<Sdk> rvm = ContainerUtil.filter(getAllMarkedSDKs(), new Condition<Sdk>() {
      @Override
      public boolean value(Sdk sdk) {
        return RVMSupportUtil.isRVMInterpreter(sdk);
      }
    });
    if (rvm.size() > 1) {
      return RBundle.message("ruby.ide.sdk.configurable.multiple.RVM.marked");
    }
    return null;
  }

  /**
   * Marks the SDK and records the change for undo. doMarkSdk alone is used for seeding and by
   * UnmarkSdk.undo, which must not touch the stack.
   */
  public void markSdk(@Nullable Sdk sdk) {
    if (sdk == null) return;
    doMarkSdk(sdk);
    mergeMarkSdk(sdk);
  }

  public void doMarkSdk(@Nullable final Sdk sdk) {
    if (sdk == null) return;
    // A project-level mark carries a null module, and a module-level mark carries the module
    // instance. isMarked compares against the same value.
    sdk.putUserData(sdkMarkKey, Pair.create(projectLevel ? null : module, markValue));
    sdkList.repaint();
  }

  /**
   * A mark that follows an unmark of the same SDK cancels it instead of stacking. Stack.search
   * returns the 1-based distance from the top, so for stack [A, B, C] searching B gives 2, and
   * index 3-2=1 removes B. Toggling twice therefore leaves undoStack as it was.
   */
  public void mergeMarkSdk(@Nullable Sdk sdk) {
    int i = undoStack.search(new UnmarkSdk(sdk));
    if (i > -1) {
      undoStack.remove(undoStack.size() - i);
    }
    else {
      undoStack.push(new MarkSdk(sdk));
    }
  }

  /**
   * The mirror image of mergeMarkSdk: a pending MarkSdk for the same SDK is removed, and otherwise
   * an UnmarkSdk is pushed.
   */
  public void mergeUnmarkSdk(@Nullable Sdk sdk) {
    int i = undoStack.search(new MarkSdk(sdk));
    if (i > -1) {
      undoStack.remove(undoStack.size() - i);
    }
    else {
      undoStack.push(new UnmarkSdk(sdk));
    }
  }

  /**
   * Clears the mark, then records the change or cancels it against a pending mark of the same SDK.
   */
  public void unmarkSdk(@Nullable Sdk sdk) {
    doUnmarkSdk(sdk);
    mergeUnmarkSdk(sdk);
  }

  public void doUnmarkSdk(@Nullable Sdk sdk) {
    if (sdk == null) return;
    sdk.putUserData(sdkMarkKey, null);
    sdkList.repaint();
  }

  /**
   * A project page sees only marks with a null module, and a module page sees only marks stored
   * with its own module instance. Marks of any other scope count as unmarked.
   */
  public boolean isMarked(@Nullable Sdk sdk) {
    if (sdk == null) return false;
    final Pair<Module, Object> pair = sdk.getUserData(sdkMarkKey);
    if (pair == null) return false;
    return projectLevel? pair.getFirst() == null : pair.getFirst() == module;
  }

  @NotNull
  public List<String> getMarkedSDKHomePaths() {
    return ContainerUtil.map(getAllMarkedSDKs(), new Function<Sdk, String>() {
      @Override
      public String fun(Sdk sdk) {
        return sdk.getHomePath();
      }
    });
  }

  @NotNull
  private List<Sdk> getAllMarkedSDKs() {
    // Only SDKs returned by RbenvGemsetManager.getRubySdks can be reported as marked.
    List<Sdk> allRbenvSdks = RbenvGemsetManager.getInstance().getRubySdks();
    return ContainerUtil.filter(allRbenvSdks, new Condition<Sdk>() {
      @Override
      public boolean value(Sdk sdk) {
        return isMarked(sdk);
      }
    });
  }

  private Sdk getConfiguredSdk() {
    if (projectLevel) {
      return ProjectRootManager.getInstance(project).getProjectSdk();
    }
    else {
      // Module-level pages are always built with a module, so this branch relies on that.
      assert module != null : "module must not be null here";
      return ModuleRootManager.getInstance(module).getSdk();
    }
  }

  private Sdk getSelectedSdk() {
    return selectedSdk;
  }

  /**
   * Refreshes the combo, the checkbox and the errors. If there are errors it stops there, leaving
   * the gem tree unchanged. Otherwise it starts the loading overlay on the UI thread. For Ruby
   * SDKs, gem roots are prepared on a pooled thread and the callback is handed over with the
   * captured modality. For any other SDK, null included, the callback runs at once. The callback
   * refreshes the gems, rebuilds the tree unless headless, and stops the overlay.
   */
  private void updateSelection() {
    selectedSdk = (Sdk)sdkList.getSelectedValue();
    final LanguageLevel[] supportedLanguageLevels = RubySdkUtil.getSupportedLanguageLevels(selectedSdk);
    languageLevelCombo.setEnabled(supportedLanguageLevels.length > 1);
    languageLevelCombo.setModel(new DefaultComboBoxModel(supportedLanguageLevels));
    languageLevelCombo.setSelectedItem(RubyLanguageLevelPusher.getEffectiveLanguageLevel(selectedSdk));

    final String gemsetPresentableName = RVMSupportUtil.getGemsetPresentableName(selectedSdk);
    // A presentable name of "[n/a]" means the SDK has no gemset. The checkbox is enabled only for
    // a gemset other than "global".
    final boolean hasGemset = !"[n/a]".equals(gemsetPresentableName);
    final boolean isGlobal = "global".equals(RVMSupportUtil.getGemset(selectedSdk));
    ignoreGlobalGempathCheckBox.setEnabled(hasGemset && !isGlobal);
    ignoreGlobalGempathCheckBox.setSelected(selectedSdk != null && RVMSupportUtil.isGlobalGempathIgnored(selectedSdk));
    final String error = getSdkErrors();
    if (error != null) {
      showError(error);
      return;
    }
    hideErrorLabel();
    final Application application = ApplicationManager.getApplication();
    // Captured on the calling thread, before any thread hop, so the refresh can be delivered in
    // the settings dialog's modality.
    final ModalityState state = ModalityState.current();
    Runnable updater = new Runnable() {
      @Override
      public void run() {
        loadingDecorator.startLoading(false);
        final Runnable callback = new Runnable() {
          @Override
          public void run() {
            DumbService.allowStartingDumbModeInside(DumbModePermission.MAY_START_BACKGROUND, new Runnable() {
              @Override
              public void run() {
                GemManager.getInstance().refresh(selectedSdk);
              }});
            if (!application.isHeadlessEnvironment()) {
              AbstractTreeStructure structure = treeBuilder.getTreeStructure();
              if (structure != null) {
                ((RootNode)structure.getRootElement()).rebuild();
                treeBuilder.getUi().doUpdateFromRoot();
              }
            }

            loadingDecorator.stopLoading();
          }
        };
        if (!RubySdkUtil.isRubySDK(selectedSdk)) {
          callback.run();
          return;
        }

        application.executeOnPooledThread(new Runnable() {
          @Override
          public void run() {
            // The background task does nothing once the project is disposed, and then the callback
            // never runs.
            if (project.isDisposed()) {
              return;
            }

            RubySdkPatcher.prepareGemRootsAndRefresh(Collections.singleton(selectedSdk), callback, state);
          }
        });
      }
    };
    // Runs inline on the UI thread. From other threads it is queued under the panel's modality so
    // it still runs while the dialog is open.
    if (application.isDispatchThread()) {
      updater.run();
    }
    else {
      application.invokeLater(updater, ModalityState.stateForComponent(mainPanel));
    }
  }

  @Nullable
  private String getNoSdkError() {
    if (getAllMarkedSDKs().isEmpty()) {
      return RBundle.message("ruby.ide.sdk.configurable.no.sdk.marked");
    }
    return null;
  }

  private void hideErrorLabel() {
    // The label is simply detached from the south slot. Calling this while no error is shown
    // changes nothing visible.
    mainPanel.remove(errorLabel);
    mainPanel.revalidate();
  }

  private void showError(@NotNull String msg) {
    errorLabel.setText(msg);
    errorLabel.setIcon(AllIcons.General.BalloonError);
    // Adding the label again only moves the existing component, so repeated errors never stack
    // labels.
    mainPanel.add(BorderLayout.SOUTH, errorLabel);
    mainPanel.revalidate();
  }

  @Override
  public String getDisplayName() {
    return RBundle.message("ruby.ide.sdk.configurable.name");
  }

  @Override
  public String getHelpTopic() {
    return "reference.settingsdialog.project.structure.ruby.gems";
  }

  @Override
  public JComponent createComponent() {
    return mainPanel;
  }

  @Override
  public boolean isModified() {
    // Modified when the chosen SDK differs from the configured one, when the marked rbenv set
    // differs from the configured gemsets plus root, or when undoable changes are pending. For
    // example, configured root R with gemset G1 and marks {R, G1, G2} gives lists of different
    // length, so the page is modified.
    List<Sdk> markedSdks = getAllMarkedSDKs();
    final Sdk newSdk = getNewSdk(markedSdks);
    boolean differentSdk = !Comparing.equal(getConfiguredSdk(), newSdk);
    boolean sameRbenvGemsets = true;
    if (newSdk != null && module != null && RbenvGemsetManager.getInstance().isRbenvSdk(newSdk)) {
      final RbenvGemsetManager rbenvGemsetManager = RbenvGemsetManager.getInstance();
      List<Sdk> oldGemsets = ContainerUtil.newArrayList();
      oldGemsets.addAll(rbenvGemsetManager.getConfiguredGemsetSdks(newSdk, rbenvGemsetManager.getRbenvConfiguredGemsets(module)));
      oldGemsets.add(newSdk);
      // Both lists are sorted by gemset name and then compared element by element by identity, so
      // the same SDK objects in any marking order count as equal.
      ContainerUtil.sort(oldGemsets, sdkGemsetComparator);
      ContainerUtil.sort(markedSdks, sdkGemsetComparator);
      sameRbenvGemsets = ContainerUtil.equalsIdentity(oldGemsets, markedSdks);
    }
    return differentSdk || !sameRbenvGemsets || !undoStack.isEmpty();
  }

  /**
   * SDKs without an rbenv gemset, such as the root, sort first, and the rest sort by gemset name.
   * For example, [G "web", R, G "api"] becomes [R, "api", "web"].
   */
  private static final Comparator<Sdk> sdkGemsetComparator = new Comparator<Sdk>() {
        @Override
        public int compare(Sdk o1, Sdk o2) {
          final RbenvGemsetManager manager = RbenvGemsetManager.getInstance();
          String gemset1 = manager.getRbenvGemset(o1);
          String gemset2 = manager.getRbenvGemset(o2);
          if (gemset1 == null) return gemset2 == null ? 0 : -1;
          if (gemset2 == null) return 1;
          return gemset1.compareTo(gemset2);
        }
      };
  /**
   * With several marks the result is their common rbenv root, or null when none is found. With
   * exactly one mark it is that SDK, and with none it is null.
   */
  @Nullable
  private Sdk getNewSdk(List<Sdk> markedSdks) {
    Sdk newSdk;
    RbenvGemsetManager manager = RbenvGemsetManager.getInstance();
    if (markedSdks.size() > 1) {
      Sdk rbenvGemsetSdk = manager.findRootRbenvSdk(markedSdks.toArray(new Sdk[markedSdks.size()]));
      newSdk = rbenvGemsetSdk != null ? rbenvGemsetSdk : null;
    }
    else if (markedSdks.size() == 1) {
      newSdk = markedSdks.get(0);
    }
    else {
      newSdk = null;
    }
    return newSdk;
  }

  @Override
  public void apply() throws ConfigurationException {
    // Invalid marks block the commit, so nothing below runs and undoStack is kept.
    String error = getSdkErrors();
    if (error != null) {
      throw new ConfigurationException(RBundle.message("ruby.ide.sdk.configurable.errors.text"));
    }
    // Spring is stopped for the SDK configured before the change. Clearing undoStack afterwards
    // makes every direct change permanent.
    SpringUtil.stopSpring(module, getConfiguredSdk(), this);
    undoStack.clear();
    List<Sdk> markedSdks = getAllMarkedSDKs();
    RbenvGemsetManager manager = RbenvGemsetManager.getInstance();
    final Sdk root = manager.findRootRbenvSdk(markedSdks.toArray(new Sdk[markedSdks.size()]));
    // Marks {R, G1} give root R as the SDK, and G1 alone is written to the module's gemset config.
    // A single non-rbenv mark S gives S. With no root and more than one mark, null is applied.
    final Sdk selectedSdk = root != null? root : markedSdks.size() == 1 ? markedSdks.get(0) : null;
    if (root != null && manager.isRbenvSdk(root)) {
      markedSdks.remove(root);
      if (module != null) {
        manager.applyGemsetsToConfig(module, markedSdks);
      }
    }
    if (projectLevel) {
      SdkConfigurationUtil.setDirectoryProjectSdk(project, selectedSdk);
      // The default project receives the same SDK, unless this page is already editing the default
      // project.
      if (!project.isDefault()) {
        SdkConfigurationUtil.setDirectoryProjectSdk(ProjectManager.getInstance().getDefaultProject(), selectedSdk);
      }
    }
    else {
      assert module != null : "module must not be null here";
      RModuleUtil.getInstance().changeModuleSdk(selectedSdk, module);
    }
    // Gem caches are refreshed for the marked gemsets and the chosen SDK, and then the module's
    // gemset is updated inside a write action on a modifiable root model that is committed.
    for (Sdk sdk : markedSdks) {
      GemManager.getInstance().refresh(sdk);
    }
    GemManager.getInstance().refresh(selectedSdk);
    if (module != null){
      ApplicationManager.getApplication().runWriteAction(new Runnable() {
        @Override
        public void run() {
          final ModifiableRootModel modifiableRootModel = GemModificationUtil.getModuleModifiableModel(module);
          GemManager.updateGemset(modifiableRootModel, selectedSdk);
          GemModificationUtil.commitModuleModifiableModel(modifiableRootModel);
        }
      });
    }

    final LanguageLevel newLanguageLevel = getSelectedLanguageLevel();
    // The language level is pushed to all open projects only if it differs from the last applied
    // one, which then becomes the new baseline.
    RubyLanguageLevelPusher.getInstance().pushLanguageLevelIfNeeded(languageLevel, newLanguageLevel, ProjectManager.getInstance().getOpenProjects());
    languageLevel = newLanguageLevel;
    sdkList.repaint();
  }

  private LanguageLevel getSelectedLanguageLevel() {
    return (LanguageLevel)languageLevelCombo.getSelectedItem();
  }

  @Override
  public void reset() {
    // Undoes all direct changes, then reloads the list and refreshes the selection, restoring the
    // state that was last applied.
    undoAllCommands();
    reloadSdkList();
    updateSelection();
  }

  private void undoAllCommands() {
    // Pops newest first, so later changes are undone before the earlier ones they build on.
    while (!undoStack.isEmpty()) {
      undoStack.pop().undo();
    }
  }

  private void reloadSdkList() {
    final List<Sdk> sdks = new ArrayList<Sdk>();
    // Ruby SDKs come first, then JRuby. The model is built around the configured SDK, and a
    // selection is forced only when none survived the reload and the list is not empty.
    sdks.addAll(ProjectJdkTable.getInstance().getSdksOfType(RubySdkType.getInstance()));
    sdks.addAll(ProjectJdkTable.getInstance().getSdksOfType(JRubySdkType.getInstance()));
    final Sdk configuredSdk = getConfiguredSdk();
    final CollectionComboBoxModel model = RubyUIUtil.createSdkComboboxModel(sdks, configuredSdk);
    sdkList.setModel(model);
    if (sdkList.getSelectedIndex() < 0) {
      if (model.getSize() > 0) {
        sdkList.setSelectedValue(configuredSdk, true);
      }
    }
  }

  private void removeSelectedSdk() {
    Object selected = sdkList.getSelectedValue();
    if (!(selected instanceof Sdk)) return;
    Sdk selectedSdk = (Sdk)selected;
    RbenvGemsetManager manager = RbenvGemsetManager.getInstance();
    // Removing an rbenv root first removes each of its gemset SDKs, each recorded separately for
    // undo, and then the root.
    if (manager.isRbenvSdk(selectedSdk) && manager.isRootRbenvSdk(selectedSdk)) {
      for (Sdk sdk : manager.getGemsetsSdk(selectedSdk)) {
        removeSdk(sdk);
      }
    }
    removeSdk(selectedSdk);
  }

  private void removeSdk(@NotNull final Sdk sdk) {
    int index = sdkList.getSelectedIndex();
    // The command is pushed before the SDK is removed, so undo can re-add it.
    undoStack.push(new RemoveSdkCommand(sdk));
    DumbService.allowStartingDumbModeInside(DumbModePermission.MAY_START_BACKGROUND, new Runnable() {
      @Override
      public void run() {
        SdkConfigurationUtil.removeSdk(sdk);
      }});

    reloadSdkList();

    // The selection keeps its row index and is clamped to the last row. For example, removing row
    // 3 of 4 leaves 3 rows and selects row 2.
    int count = sdkList.getItemsCount();
    if (count > 0) {
      if (index < count) {
        sdkList.setSelectedIndex(index);
      }
      else if (index >= count) {
        sdkList.setSelectedIndex(count - 1);
      }
    }
    updateSelection();
  }

  @Override
  public void disposeUIResources() {
    // Closing the page without applying reverts every direct change made on it.
    undoAllCommands();
  }

  @Override
  public void dispose() {

  }

  @NotNull
  public Project getProject() {
    return project;
  }

  /**
   * An inner class because it reads sdkList, the tree's speed search and this page's marks. Its
   * children are recomputed on every getChildren call.
   */
  class RootNode extends RenderedNode {
    private SimpleNode[] children;

    private Sdk rootSdk;

    RootNode() {
      super(null, false);
      rootSdk = (Sdk)sdkList.getSelectedValue();
    }

    @Override
    public SimpleNode[] getChildren() {
      rebuild();
      return children;
    }

    public void rebuild() {
      rootSdk = (Sdk)sdkList.getSelectedValue();
      final List<SimpleNode> topLevelNodes = new ArrayList<SimpleNode>();
      // getGemGroups never yields an empty group, so get(0) is safe when sorting groups by gem
      // name.
      final List<List<GemInfo>> gemGroup = getGemGroups(rootSdk);

      if (!gemGroup.isEmpty()) {
        Collections.sort(gemGroup, new Comparator<List<GemInfo>>() {
          @Override
          public int compare(List<GemInfo> group1, List<GemInfo> group2) {
            return group1.get(0).getName().compareTo(group2.get(0).getName());
          }
        });
        for (List<GemInfo> group : gemGroup) {
          // While the speed search popup is open, only groups whose name matches the entered
          // prefix are kept. MyTreeSpeedSearch triggers this rebuild on each change.
          TreeSpeedSearch speedSearch = (TreeSpeedSearch)SpeedSearchSupply.getSupply(tree);
          GemNode node = new GemNode(group);
          if (speedSearch == null || !speedSearch.isPopupActive() || speedSearch.getComparator().matchingFragments(speedSearch.getEnteredPrefix(), node.getGemName()) != null) {
            topLevelNodes.add(node);
          }
        }
      }

      children = topLevelNodes.toArray(new SimpleNode[topLevelNodes.size()]);
    }
  }

  static class GemNode extends RenderedNode {
    private final SimpleNode[] children;

    protected GemNode(List<GemInfo> gems) {
      // A single-gem group is a leaf that shows its version. A larger group shows only the name,
      // with one VersionNode per gem.
      super(gems.get(0), gems.size() > 1);
      if (gems.size() == 1) {
        children = NO_CHILDREN;
      }
      else {
        List<RenderedNode> children = new ArrayList<RenderedNode>();
        Collections.sort(gems, new Comparator<GemInfo>() {
          @Override
          public int compare(GemInfo info1, GemInfo info2) {
            return info1.getName().compareTo(info2.getName());
          }
        });
        for (GemInfo child : gems) {
          final VersionNode node = new VersionNode(child);
          children.add(node);
        }
        Collections.sort(children, new Comparator<RenderedNode>() {
          @Override
          public int compare(RenderedNode o1, RenderedNode o2) {
            // Arguments are swapped for newest-first order, with versions compared component by
            // component, so 1.10.0 comes before 1.9.2.
            return VersionComparatorUtil.compare(o2.getGemVersion(), o1.getGemVersion());
          }
        });

        this.children = children.toArray(new SimpleNode[children.size()]);
      }
    }

    @Override
    public SimpleNode[] getChildren() {
      return children;
    }
  }

  static class VersionNode extends RenderedNode {
    VersionNode(GemInfo gem) {
      super(gem, false);
    }

    @Override
    public SimpleNode[] getChildren() {
      return NO_CHILDREN;
    }
  }


  abstract static class RenderedNode extends SimpleNode {
    private final String gemName;
    private final String gemVersion;
    private GemInfo gem;

    /**
     * gem is null only for RootNode. couldShowVersion being true withholds the version, as grouped
     * GemNodes do.
     */
    RenderedNode(GemInfo gem, boolean couldShowVersion) {
      this.gem = gem;
      this.gemName = gem == null? null : gem.getName();
      this.gemVersion = gem == null || couldShowVersion ? null : gem.getVersion();
    }

    protected String getGemName() {
      return gemName;
    }

    protected String getGemVersion() {
      return gemVersion;
    }

    protected GemInfo getGem() {
      return gem;
    }
  }

  /**
   * rbenv SDKs go through gemset-aware listing, and others list all gems. Gems are grouped by
   * name: for gems a@1, b@2, a@3 this gives [a@1, a@3] and [b@2]. Group order follows HashSet
   * iteration, which is why RootNode sorts the groups.
   */
  private List<List<GemInfo>> getGemGroups(Sdk sdk) {
    Collection<GemInfo> allGems;
    if (RbenvGemsetManager.getInstance().isRbenvSdk(sdk)){
      allGems = getRbenvSdkGems(sdk);
    } else {
    allGems = GemManager.getInstance().getAllGems(sdk);
    }

    final List<List<GemInfo>> grouped = new ArrayList<List<GemInfo>>();
    final Set<String> names = new HashSet<String>();
    for (GemInfo gem : allGems) {
      names.add(gem.getName());
    }
    for (String name : names) {
      List<GemInfo> group = new ArrayList<GemInfo>();
      for (GemInfo gem : allGems) {
        if (name.equals(gem.getName())) {
          group.add(gem);
        }
      }
      grouped.add(group);
    }
    return grouped;
  }

  /**
   * A root SDK contributes its gems combined with the other marked SDKs, meaning the marked
   * gemsets, and a gemset SDK adds its own gemset gems. A null SDK gives an empty list.
   */
  @NotNull
  private Collection<GemInfo> getRbenvSdkGems(@Nullable final Sdk sdk) {
    Collection<GemInfo> allGems = ContainerUtil.newArrayList();
    if (sdk == null) return allGems;

    final RbenvGemsetManager manager = RbenvGemsetManager.getInstance();
    if (manager.isRootRbenvSdk(sdk)) {
      final List<Sdk> markedSdks = getAllMarkedSDKs();
      // The root is taken out of the marked list so it is passed only as the first argument.
      ContainerUtil.removeAll(markedSdks, sdk);
      allGems.addAll(GemManager.getInstance().getRbenvRootSdkGems(sdk, markedSdks));
    }
    if (manager.isGemsetSdk(sdk)) {
      allGems.addAll(GemManager.getInstance().getRbenvGemsetGems(sdk));
    }

    return allGems;
  }

  private static final class MyTreeSpeedSearch extends TreeSpeedSearch {
    private final AbstractTreeBuilder treeBuilder;

    public MyTreeSpeedSearch(AbstractTreeBuilder treeBuilder) {
      super(treeBuilder.getTree());
      this.treeBuilder = treeBuilder;
    }

    /**
     * Each change to the search text rebuilds the root with the new filter, queues a tree update,
     * and restores the selection once that update is done.
     */
    @Override
    protected void onSearchFieldUpdated(String pattern) {
      final AbstractTreeStructure structure = treeBuilder.getTreeStructure();
      if (structure == null) return;
      final RootNode root = (RootNode)structure.getRootElement();
      root.rebuild();
      treeBuilder.queueUpdate().doWhenDone(new Runnable() {
        @Override
        public void run() {
          refreshSelection();
        }
      });
    }

    @Override
    protected String getElementText(final Object element) {
      // Only GemNodes match by gem name. Version rows and other rows offer an empty string.
      Object userObject = ((DefaultMutableTreeNode)((TreePath)element).getLastPathComponent()).getUserObject();
      if (userObject instanceof GemNode) {
        GemNode node = (GemNode)userObject;
        return node.getGemName();
      }
      return "";
    }

  }

  /**
   * Undo record for a mark. Its undo unmarks through doUnmarkSdk, so undoing never pushes new
   * commands. Equality by SDK lets mergeUnmarkSdk find and cancel it.
   */
  class MarkSdk extends BaseSdkCommand {
    private final Sdk sdk;

    public MarkSdk(Sdk sdk) {
      super(sdk);
      this.sdk = sdk;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      MarkSdk markSdk = (MarkSdk)o;

      if (!sdk.equals(markSdk.sdk)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      return sdk != null ? sdk.hashCode() : 0;
    }

    @Override
    public void undo() {
      doUnmarkSdk(sdk);
    }
  }

  /**
   * Undo record for an unmark. Its undo re-marks through doMarkSdk with the page's current scope,
   * and equality by SDK lets mergeMarkSdk cancel it.
   */
  class UnmarkSdk extends BaseSdkCommand {
    public final Sdk mySdk;

    public UnmarkSdk(Sdk sdk) {
      super(sdk);
      mySdk = sdk;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      UnmarkSdk that = (UnmarkSdk)o;

      if (!mySdk.equals(that.mySdk)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      return mySdk != null ? mySdk.hashCode() : 0;
    }

    @Override
    public void undo() {
      doMarkSdk(mySdk);
    }
  }
}
