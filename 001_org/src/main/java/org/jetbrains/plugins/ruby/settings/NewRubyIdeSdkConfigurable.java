/*
 * Implements a settings page where the user picks the Ruby or JRuby interpreter for a project or
 * module, changes its language level and the RVM ignore-global-gempath flag, and browses, installs
 * and updates its gems. Selecting an entry in sdkList runs updateFromSelection, which copies it
 * into selectedSdk, resyncs the combo and checkbox, and refreshes GemManager before rebuilding the
 * gem tree. Edits to SDKs (add, remove, level, gempath flag) take effect at once, but each first
 * pushes an undo command onto commandStack. reset and disposeUIResources pop and undo those
 * commands in reverse order, while apply clears the stack and stores the chosen SDK. The gem tree
 * is an AbstractTreeBuilder over RootNode, which groups gems by name into GemNode and VersionNode
 * children, filtered by the speed-search prefix.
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
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.AnActionButtonRunnable;
import com.intellij.ui.BrowserHyperlinkListener;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.ColoredTreeCellRenderer;
import com.intellij.ui.JBColor;
import com.intellij.ui.JBSplitter;
import com.intellij.ui.RowIcon;
import com.intellij.ui.SimpleTextAttributes;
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
import com.intellij.util.IconUtil;
import com.intellij.util.NullableConsumer;
import com.intellij.util.containers.HashSet;
import com.intellij.util.text.VersionComparatorUtil;
import com.intellij.util.ui.EmptyIcon;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.tree.TreeUtil;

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

/**
 * Registered with the project as a Disposable in the constructor, so dispose also releases the
 * tree builder and loading decorator registered under it.
 */
public class NewRubyIdeSdkConfigurable implements Configurable, Disposable, Configurable.NoScroll {
  @NotNull
  final Project project;
  /**
   * When forProject is false, findInitialSdk and apply assert this is non-null. When it is null,
   * apply skips the module gemset update.
   */
  @Nullable // null means project sdk
  private final Module module;

  /**
   * Chooses where findInitialSdk reads the stored SDK and where apply writes it: the project root
   * manager when true, the module root manager when false.
   */
  private final boolean forProject;
  private JBList sdkList = new JBList();
  private ComboBox languageLevelCombo = new ComboBox();
  private JCheckBox ignoreGlobalGempathBox = new JBCheckBox("Ignore global gempath");
  private JPanel mainPanel = new JPanel(new BorderLayout());
  /**
   * Undo log of changes already made to SDKs. Each entry holds the state from before its change,
   * so popping in LIFO order restores the original. A non-empty stack makes isModified report
   * true.
   */
  private final Stack<BaseSdkCommand> commandStack = new Stack<BaseSdkCommand>();
  /**
   * Package-private because the toolbar actions and the refresh task read it. updateFromSelection
   * rewrites it from the list selection, and it may be null when nothing is selected.
   */
  Sdk selectedSdk;
  /**
   * Baseline level from construction or the last apply. apply passes it as the old level to
   * pushLanguageLevelIfNeeded and then replaces it.
   */
  private LanguageLevel languageLevel;
  private final Tree tree;
  final LoadingDecorator loadingDecorator;
  private final JLabel errorLabel = new JLabel();
  final AbstractTreeBuilder treeBuilder;

  public NewRubyIdeSdkConfigurable(@NotNull Project project) {
    this(project, RModuleUtil.getInstance().getModuleWithRubySupport(project), true);
  }

  public NewRubyIdeSdkConfigurable(@NotNull Module module) {
    this(module.getProject(), module, false);
  }

  public NewRubyIdeSdkConfigurable(@NotNull Project project, @Nullable Module module, boolean forProject) {
    this.project = project;
    this.module = module;
    this.forProject = forProject;
    // The stored SDK is read before the list model is loaded. The language level captured next is
    // the baseline that apply compares against.
    selectedSdk = findInitialSdk();
    languageLevel = RubyLanguageLevelPusher.getEffectiveLanguageLevel(selectedSdk);
    sdkList.setSelectedValue(selectedSdk, true);
    sdkList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    sdkList.setCellRenderer(
      new ColoredListCellRenderer() {
        @Override
        protected void customizeCellRenderer(JList jList, Object o, int i, boolean b, boolean hasFocus) {
          // Marks the row by identity with selectedSdk rather than by the Swing selection flag
          // passed in.
          boolean selected = selectedSdk == o;
          Sdk sdk = (Sdk)o;

          SdkTypeId type = sdk.getSdkType();
          if (type instanceof SdkType) {
            // Slot 0 holds the marker or a blank 16px icon that keeps rows aligned, and slot 1
            // holds the SDK type icon.
            final RowIcon icon = new RowIcon(2);
            if (selected) {
              icon.setIcon(AllIcons.Icons.Ide.SpeedSearchPrompt, 0);
            } else {
              icon.setIcon(EmptyIcon.ICON_16, 0);
            }
            icon.setIcon(((SdkType)type).getIcon(), 1);
            setIcon(icon);
            String gemset = RVMSupportUtil.getGemset(sdk);
            // Local RVM SDKs with a gemset show the gemset as the main text and a shortened
            // interpreter name in gray. Example: name "RVM: ruby-2.3.0 [rails]" with gemset
            // "rails" drops the 5-char prefix and the 8-char suffix (3 + 5), rendering "rails
            // (ruby-2.3.0)".
            if (RVMSupportUtil.isRVMInterpreter(sdk) && gemset != null && !RubyRemoteInterpreterManager.getInstance().isRemoteSdk(sdk)) {
              icon.setIcon(EmptyIcon.ICON_16, 1);
              append(gemset);
              String name = sdk.getName();
              if (name.startsWith("RVM: ")) name = name.substring(5);
              if (name.endsWith(" [" + gemset + "]")) name = name.substring(0, name.length() - 3 - gemset.length());
              append(" (" + name + ")", SimpleTextAttributes.GRAYED_ATTRIBUTES);
            } else {
              append(sdk.getName());
              // Other SDKs show their name, followed by the connection credential id in gray when
              // it is non-empty.
              final String connectionName = RubySdkUtil.getRubySdkAdditionalData(sdk).getConnectionCredentialId();
              if (StringUtil.isNotEmpty(connectionName)) {
                append(" (" + connectionName + ")", SimpleTextAttributes.GRAYED_ATTRIBUTES);
              }
            }
          }
        }
      }
    );
    languageLevelCombo.setRenderer(new RubySdkRenderer(languageLevelCombo.getRenderer(), true, true));
    // Fills the list before the tree builder is created, because the RootNode constructor reads
    // the list selection.
    reloadSdks();
    languageLevelCombo.setModel(new DefaultComboBoxModel(RubySdkUtil.getSupportedLanguageLevels(selectedSdk)));
    // Speed search for this tree is supplied by MyTreeSpeedSearch, created just below on the same
    // tree.
    tree = new SimpleTree() {
      @Override
      protected void configureUiHelper(TreeUIHelper helper) {
        // no default UI helper setup
      }
    };
    tree.setRootVisible(false);
    // The root is hidden, so gem name nodes appear as the top level. RootNode recomputes its
    // children each time the builder asks for them.
    treeBuilder = new AbstractTreeBuilder(tree, (DefaultTreeModel)tree.getModel(), new SimpleTreeStructure.Impl(new RootNode()), null);
    final MyTreeSpeedSearch speedSearch = new MyTreeSpeedSearch(treeBuilder);
    TreeUtil.expandRootChildIfOnlyOne(tree);
    // Ties the builder's lifetime to this configurable.
    Disposer.register(this, treeBuilder);
    tree.setCellRenderer(
      new ColoredTreeCellRenderer() {
        public void customizeCellRenderer(@NotNull JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
          // String user objects, such as builder placeholder text, are drawn as-is. Other elements
          // are resolved to their RenderedNode descriptor: the gem name is drawn with the
          // speed-search prefix highlighted, and the version is appended in gray italics only when
          // the node carries one.
          final Object object = ((DefaultMutableTreeNode)value).getUserObject();
          if (object instanceof String) {
            append((String)object);
          } else {
            final DefaultMutableTreeNode node = treeBuilder.getUi().getNodeForElement(object, false);
            if (node == null) return;
            final Object descriptor = node.getUserObject();
            if (!(descriptor instanceof RenderedNode)) return;
            final String gem = ((RenderedNode)descriptor).getGemName();
            if (gem == null) return;
            final String prefix = speedSearch.getEnteredPrefix();
            SearchUtil.appendFragments(prefix, gem, SimpleTextAttributes.STYLE_PLAIN, null, null, this);
            if (((RenderedNode)descriptor).getGemVersion() != null) {
              SearchUtil.appendFragments(prefix, " (" + ((RenderedNode)descriptor).getGemVersion() + ")",
                                         SimpleTextAttributes.STYLE_ITALIC,
                                         SimpleTextAttributes.GRAYED_ATTRIBUTES.getFgColor(),
                                         null, this);
            }
          }
        }
      }
    );
    JTree jTree = treeBuilder.getTree();
    assert jTree != null;
    jTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    JPanel gemsPanel = ToolbarDecorator.createDecorator(jTree)
      .addExtraAction(new AnActionButton("Install Gem", IconUtil.getAddIcon()) {
        @Override
        public ShortcutSet getShortcut() {
          // Reuses whatever shortcut the "NewElement" action has.
          return ActionManager.getInstance().getAction("NewElement").getShortcutSet();
        }

        @Override
        public void actionPerformed(AnActionEvent e) {
          // Installing is delegated with the current SDK, module and project; isEnabled below
          // keeps the action off while no SDK is selected.
          RbenvGemsetsNewRubyIdeSdkConfigurable.doInstallGem(treeBuilder, module, project, selectedSdk);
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
          } else {
            return CustomShortcutSet.fromString("F5");
          }
        }

        @Override
        public void actionPerformed(AnActionEvent e) {
          assert selectedSdk != null;
          // The refresh before the dialog gives it current gem data. The refresh after cleanGems
          // picks up any changes, and then the root is rebuilt and the tree redrawn from the root.
          GemManager.getInstance().refresh(selectedSdk);
          AddGemDialog dialog = new AddGemDialog(selectedSdk, project, module, true);
          dialog.show();
          dialog.cleanGems();
          GemManager.getInstance().refresh(selectedSdk);
          AbstractTreeStructure treeStructure = treeBuilder.getTreeStructure();
          if (treeStructure == null) return;
          final RootNode rootNode = (RootNode)treeStructure.getRootElement();
          rootNode.rebuild();
          treeBuilder.getUi().doUpdateFromRoot();
        }

        @Override
        public boolean isEnabled() {
          return super.isEnabled() && selectedSdk != null;
        }
      }).createPanel();
    // Covers the gem panel while updateFromSelection runs a refresh. startLoading and stopLoading
    // bracket that refresh task.
    loadingDecorator = new LoadingDecorator(gemsPanel, this, 50);
    loadingDecorator.setLoadingText("Updating...");
    sdkList.addListSelectionListener(
      new ListSelectionListener() {
        @Override
        public void valueChanged(ListSelectionEvent e) {
          updateFromSelection();
        }
      }
    );
    // Pushes the old flag before writing the new one so reset can restore it. The tree is rebuilt
    // at once, but the full resync and gem refresh run only when the value actually changed.
    ignoreGlobalGempathBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        final Sdk sdk = (Sdk)sdkList.getSelectedValue();
        final boolean oldValue = RVMSupportUtil.isGlobalGempathIgnored(sdk);
        commandStack.push(new ChangeIgnoreGlobalGemsetCommand(sdk, oldValue));
        final boolean newValue = ignoreGlobalGempathBox.isSelected();
        RVMSupportUtil.updateSdk(sdk, newValue);

        AbstractTreeStructure treeStructure = treeBuilder.getTreeStructure();
        if (treeStructure == null) return;
        final RootNode rootNode = (RootNode)treeStructure.getRootElement();
        rootNode.rebuild();
        treeBuilder.getUi().doUpdateFromRoot();
        if (oldValue != newValue) {
          updateFromSelection();
        }
      }
    });


    // Read-only HTML pane styled with the label font and colour, whose links open in the browser.
    // It is filled when a gem or version node is selected.
    final JTextPane description = new JTextPane();
    description.setMargin(new Insets(3, 5, 3, 5));
    HTMLEditorKit kit = new HTMLEditorKit();
    description.setEditable(false);
    description.setDisabledTextColor(JBColor.RED);
    kit.getStyleSheet().addRule(UIUtil.displayPropertiesToCSS(UIUtil.getLabelFont(), UIUtil.getLabelForeground()));
    description.setEditorKit(kit);
    description.setContentType(UIUtil.HTML_MIME);
    description.addHyperlinkListener(BrowserHyperlinkListener.INSTANCE);
    final JBScrollPane scrollPane = new JBScrollPane(description);
    jTree.addTreeSelectionListener(new TreeSelectionListener() {
      @Override
      public void valueChanged(TreeSelectionEvent e) {
        final TreePath newLeadSelectionPath = e.getNewLeadSelectionPath();
        if (newLeadSelectionPath == null) return;
        final Object component = newLeadSelectionPath.getLastPathComponent();
        // The builder maps the Swing tree node back to its SimpleNode. A multi-version GemNode
        // carries the first gem of its group, and a VersionNode carries its own gem.
        final Object element = (treeBuilder.getUi().getElementFor(component));
        if (element instanceof RenderedNode) {
          final GemInfo gem = ((RenderedNode)element).getGem();
          GemUiUtil.fetchDescription(description, gem);
        }
      }
    });
    // Runs before the item listener below is attached, so filling the combo here records no
    // language-level command.
    updateFromSelection();
    languageLevelCombo.addItemListener(
      new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          // A disabled combo, meaning at most one supported level, ignores item events. A command
          // is pushed, and the new level written to the SDK, only when the chosen level differs
          // from the SDK's effective level.
          if (!languageLevelCombo.isEnabled()) return;
          Sdk sdk = (Sdk)sdkList.getSelectedValue();
          LanguageLevel oldLevel = RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk);
          LanguageLevel level = getSelectedLanguageLevel();
          if (sdk != null && oldLevel != level) {
            commandStack.push(new ChangeLanguageLevelCommand(sdk, oldLevel));
            RubyLanguageLevelPusher.setEffectiveLanguageLevel(sdk, level);
            updateFromSelection();
          }
        }
      }
    );
    // Disposal of the project also disposes this page and everything registered under it.
    Disposer.register(project, this);
    JPanel sdkListPanel = ToolbarDecorator.createDecorator(sdkList)
      .disableUpDownActions()
      .setAddAction(
        new AnActionButtonRunnable() {
          @Override
          public void run(AnActionButton anActionButton) {
            // A null SDK means the user cancelled. Otherwise the SDK is logged for undo, added to
            // the JDK table, and selected after the list reloads, which fires updateFromSelection
            // through the list listener.
            @NotNull NullableConsumer<Sdk> callback = new NullableConsumer<Sdk>() {
              @Override
              public void consume(@Nullable Sdk sdk) {
                if (sdk != null) {
                  commandStack.push(new AddSdkCommand(sdk));
                  SdkConfigurationUtil.addSdk(sdk);
                  reloadSdks();
                  sdkList.setSelectedValue(sdk, true);
                }
              }
            };
            final RelativePoint point = anActionButton.getPreferredPopupPoint();
            assert point != null;
            // Offers both Ruby and JRuby SDK types, with the chooser placed at the add button.
            RubySdkConfigurableUtil.suggestAndAddSdk(project, ProjectJdkTable.getInstance().getAllJdks(), point, callback, RubySdkType.getInstance(), JRubySdkType.getInstance());
          }
        }
      )
      .setRemoveAction(
        new AnActionButtonRunnable() {
          @Override
          public void run(AnActionButton anActionButton) {
            removeSelectedSdk();
          }
        }
      ).createPanel();
    // The top row splits the SDK list and the gem tree, with the language level and checkbox row
    // beneath them. A vertical splitter puts the gem description below everything, and the
    // proportion keys let both splitter positions persist.
    JBSplitter topComponent = new JBSplitter(false, 0.5f);
    topComponent.setSplitterProportionKey("ruby.sdk.configurable.top.splitter");
    topComponent.setFirstComponent(sdkListPanel);
    topComponent.setSecondComponent(loadingDecorator.getComponent());
    final JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p.add(new JBLabel("Language level:"));
    p.add(languageLevelCombo);
    p.add(ignoreGlobalGempathBox);
    JPanel top = new JPanel(new BorderLayout());
    top.add(topComponent, BorderLayout.CENTER);
    top.add(p, BorderLayout.SOUTH);
    JBSplitter mainSplitter = new JBSplitter(true, 0.5f);
    mainSplitter.setSplitterProportionKey("ruby.sdk.configurable.main.splitter");
    mainSplitter.setFirstComponent(top);
    mainSplitter.setSecondComponent(scrollPane);
    mainPanel.add(mainSplitter, BorderLayout.CENTER);
    // Deferred to the event queue, so it reselects selectedSdk as it stands once pending events,
    // including any updateFromSelection, have run.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        sdkList.setSelectedValue(getSelectedSdk(), true);
      }
    });
  }

  /**
   * Returns the stored setting, not the list selection, which is why isModified and reloadSdks
   * call it to compare against. The result may be null.
   */
  private Sdk findInitialSdk() {
    if (forProject) {
      return ProjectRootManager.getInstance(project).getProjectSdk();
    } else {
      assert module != null : "module must not be null here";
      return ModuleRootManager.getInstance(module).getSdk();
    }
  }

  private Sdk getSelectedSdk() {
    return selectedSdk;
  }

  /**
   * Central sync point from the list selection to the rest of the page. The combo is enabled only
   * for more than one level, and the checkbox is disabled for "[n/a]" gemsets and the "global"
   * gemset. A null SDK shows the error label and stops before any gem refresh.
   */
  private void updateFromSelection() {
    selectedSdk = (Sdk)sdkList.getSelectedValue();
    LanguageLevel[] levels = RubySdkUtil.getSupportedLanguageLevels(selectedSdk);
    languageLevelCombo.setEnabled(levels.length > 1);
    languageLevelCombo.setModel(new DefaultComboBoxModel(levels));
    languageLevelCombo.setSelectedItem(RubyLanguageLevelPusher.getEffectiveLanguageLevel(selectedSdk));
    boolean canChange = !"[n/a]".equals(RVMSupportUtil.getGemsetPresentableName(selectedSdk));
    boolean globalGemset = "global".equals(RVMSupportUtil.getGemset(selectedSdk));
    ignoreGlobalGempathBox.setEnabled(canChange && !globalGemset);
    ignoreGlobalGempathBox.setSelected(selectedSdk != null && RVMSupportUtil.isGlobalGempathIgnored(selectedSdk));
    if (selectedSdk == null) {
      showError(RBundle.message("ruby.ide.sdk.configurable.no.sdk.marked"));
      return;
    }
    hideError();
    final Application application = ApplicationManager.getApplication();
    final ModalityState state = ModalityState.current();
    // The refresh task reads selectedSdk when it runs, so it refreshes whichever SDK is selected
    // at that time, not necessarily the one selected when it was queued.
    final Runnable runnable = new Runnable() {
      @Override
      public void run() {
        loadingDecorator.startLoading(false);
        final Runnable refreshTask = new Runnable() {
          @Override
          public void run() {
            DumbService.allowStartingDumbModeInside(DumbModePermission.MAY_START_BACKGROUND, new Runnable() {
              public void run() {
                GemManager.getInstance().refresh(selectedSdk);
              }
            });
            // In a headless environment only GemManager is refreshed and the tree is left alone.
            // stopLoading runs either way, ending the overlay started above.
            if (!application.isHeadlessEnvironment()) {
              AbstractTreeStructure treeStructure = treeBuilder.getTreeStructure();
              if (treeStructure != null) {
                final RootNode rootNode = (RootNode)treeStructure.getRootElement();
                rootNode.rebuild();
                treeBuilder.getUi().doUpdateFromRoot();
              }
            }
            loadingDecorator.stopLoading();
          }
        };
        // SDKs that RubySdkUtil treats as Ruby first get their gem roots prepared on a pooled
        // thread, which then runs the refresh task under the captured modality state. Others run
        // the task inline on the dispatch thread.
        if (RubySdkUtil.isRubySDK(selectedSdk)) {
          application.executeOnPooledThread(new Runnable() {
            public void run() {
              // Skips the background work entirely once the project has been disposed.
              if (project.isDisposed()) return;
              RubySdkPatcher.prepareGemRootsAndRefresh(Collections.singleton(selectedSdk), refreshTask, state);
            }
          });
        }
        else {
          refreshTask.run();
        }
      }
    };
    // The UI part must run on the dispatch thread, so calls from other threads are queued with the
    // panel's modality.
    if (application.isDispatchThread()) {
      runnable.run();
    }
    else {
      application.invokeLater(runnable, ModalityState.stateForComponent(mainPanel));
    }
  }

  private void hideError() {
    // Removing a component that is not a child does nothing, so this is harmless when no error is
    // shown.
    mainPanel.remove(errorLabel);
    mainPanel.revalidate();
  }

  private void showError(@NotNull String msg) {
    errorLabel.setText(msg);
    // BorderLayout keeps one component per region, so repeated calls only update the label text.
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
    Sdk sdk = getSelectedSdk();
    // Modified means the selection differs from the stored SDK or at least one immediate change is
    // still undoable.
    return !Comparing.equal(findInitialSdk(), sdk) || !commandStack.isEmpty();
  }

  @Override
  public void apply() throws ConfigurationException {
    // Clearing first makes every change made so far permanent; a later reset or disposeUIResources
    // will not undo it.
    commandStack.clear();
    Sdk sdk = getSelectedSdk();
    if (forProject) {
      SdkConfigurationUtil.setDirectoryProjectSdk(project, sdk);
      // Besides the current project, the default project's SDK is set too, unless this already is
      // the default project.
      if (!project.isDefault()) {
        SdkConfigurationUtil.setDirectoryProjectSdk(ProjectManager.getInstance().getDefaultProject(), sdk);
      }
    }
    else {
      assert module != null : "module must not be null here";
      RModuleUtil.getInstance().changeModuleSdk(sdk, module);
    }
    GemManager.getInstance().refresh(sdk);
    // The gemset update changes module roots, so it runs inside a write action.
    if (module != null) {
      ApplicationManager.getApplication().runWriteAction(new Runnable() {
        @Override
        public void run() {
          final ModifiableRootModel model = GemModificationUtil.getModuleModifiableModel(module);
          GemManager.updateGemset(model, sdk);
          GemModificationUtil.commitModuleModifiableModel(model);
        }
      });
    }
    LanguageLevel newLanguageLevel = getSelectedLanguageLevel();
    // The old baseline and the combo's level go to the pusher for all open projects, and the
    // baseline then moves forward so the next apply compares against it.
    RubyLanguageLevelPusher.getInstance().pushLanguageLevelIfNeeded(languageLevel, newLanguageLevel, ProjectManager.getInstance().getOpenProjects());
    languageLevel = newLanguageLevel;
    // Redraws the rows so the marker icon reflects the applied state.
    sdkList.repaint();
  }

  private LanguageLevel getSelectedLanguageLevel() {
    return (LanguageLevel)languageLevelCombo.getSelectedItem();
  }

  @Override
  public void reset() {
    // Undo comes first so the reloaded list shows the SDKs as they were. updateFromSelection then
    // resyncs the controls to the stored selection.
    undoCommands();
    reloadSdks();
    updateFromSelection();
  }

  private void undoCommands() {
    // Pops newest first, so an add followed by a removal of the same SDK is undone in the correct
    // order.
    while (!commandStack.isEmpty()) {
      BaseSdkCommand cmd = commandStack.pop();
      cmd.undo();
    }
  }

  /**
   * Lists Ruby SDKs followed by JRuby SDKs. The local selectedSdk is the stored SDK and shadows
   * the field, which this method leaves unchanged.
   */
  private void reloadSdks() {
    List<Sdk> sdks = new ArrayList<Sdk>();
    sdks.addAll(
      ProjectJdkTable.getInstance().getSdksOfType(RubySdkType.getInstance())
    );
    sdks.addAll(
      ProjectJdkTable.getInstance().getSdksOfType(JRubySdkType.getInstance())
    );
    Sdk selectedSdk = findInitialSdk();
    CollectionComboBoxModel model = RubyUIUtil.createSdkComboboxModel(sdks, selectedSdk);
    sdkList.setModel(model);
    // Falls back to selecting the stored SDK when the new model leaves nothing selected but has
    // items.
    if (sdkList.getSelectedIndex() < 0 && model.getSize() > 0) {
      sdkList.setSelectedValue(selectedSdk, true);
    }
  }

  private void removeSelectedSdk() {
    // The index is captured before reload so the selection can stay at the same position after
    // removal.
    int selectedIdx = sdkList.getSelectedIndex();
    Object selectedObject = sdkList.getSelectedValue();
    if (selectedObject instanceof Sdk) {
      commandStack.push(new RemoveSdkCommand((Sdk)selectedObject));
      SdkConfigurationUtil.removeSdk((Sdk)selectedObject);
      reloadSdks();
      int sz = sdkList.getItemsCount();
      // The item after the removed one takes its index; if the last item was removed, the new last
      // is chosen. Example: three SDKs, remove index 2, size becomes 2, and index 1 is selected.
      // An empty list keeps no selection, so updateFromSelection shows the no-SDK error.
      if (sz > 0) {
        if (selectedIdx < sz) {
          sdkList.setSelectedIndex(selectedIdx);
        }
        else if (selectedIdx >= sz) { // selection after the last element
          sdkList.setSelectedIndex(sz - 1);
        }
      }
      updateFromSelection();
    }
  }

  @Override
  public void disposeUIResources() {
    // Closing without apply reverts every change that was already made to SDKs.
    undoCommands();
  }

  @Override
  public void dispose() {
  }

  @NotNull
  public Project getProject() {
    //noinspection ConstantConditions
    return project;
  }

  /**
   * Collects the distinct names first, then builds one list per name holding every gem with that
   * name, in getAllGems order. Each list is non-empty, which GemNode relies on. Group order
   * follows HashSet iteration, so callers sort. Example: rake 10, rspec 3, rake 12 gives [rake 10,
   * rake 12] and [rspec 3].
   */
  private static List<List<GemInfo>> groupGemsByName(Sdk sdk) {
    final Collection<GemInfo> allGems = GemManager.getInstance().getAllGems(sdk);
    final List<List<GemInfo>> result = new ArrayList<List<GemInfo>>();
    final Set<String> names = new HashSet<String>();
    for (GemInfo gem : allGems) {
      names.add(gem.getName());
    }
    for (String name : names) {
      final List<GemInfo> list = new ArrayList<GemInfo>();
      for (GemInfo gem : allGems) {
        if (name.equals(gem.getName())) {
          list.add(gem);
        }
      }
      result.add(list);
    }
    return result;
  }

  /**
   * Inner rather than static because it reads sdkList and the tree. The sdk field is refreshed
   * from the list on each rebuild.
   */
  class RootNode extends RenderedNode {
    private SimpleNode[] children;
    private Sdk sdk;

    RootNode() {
      super(null, false);
      sdk = (Sdk)sdkList.getSelectedValue();
    }

    public void rebuild() {
      sdk = (Sdk)sdkList.getSelectedValue();
      final List<SimpleNode> result = new ArrayList<SimpleNode>();
      List<List<GemInfo>> gemGroups = groupGemsByName(sdk);
      if (!gemGroups.isEmpty()) {
        // Groups are ordered by the name of their first gem, which is the shared name of the
        // group.
        Collections.sort(gemGroups, new Comparator<List<GemInfo>>() {
          @Override
          public int compare(List<GemInfo> group1, List<GemInfo> group2) {
            return group1.get(0).getName().compareTo(group2.get(0).getName());
          }
        });
        for (List<GemInfo> gemGroup : gemGroups) {
          final TreeSpeedSearch speedSearch = (TreeSpeedSearch)SpeedSearchSupply.getSupply(tree);
          GemNode node = new GemNode(gemGroup);
          // While the speed-search popup is open, groups whose name has no fragment matching the
          // typed prefix are dropped, so typing filters the tree rather than only moving the
          // selection.
          if (speedSearch != null && speedSearch.isPopupActive()) {
            if (speedSearch.getComparator().matchingFragments(speedSearch.getEnteredPrefix(), node.getGemName()) == null) {
              continue;
            }
          }
          result.add(node);
        }
      }

      children = result.toArray(new SimpleNode[result.size()]);
    }

    @Override
    public SimpleNode[] getChildren() {
      // Rebuilt every time the builder asks, so the children always reflect current GemManager
      // data for the current list selection.
      rebuild();
      return children;
    }
  }

  static class GemNode extends RenderedNode {
    private final SimpleNode[] children;

    protected GemNode(List<GemInfo> gems) {
      // The group must be non-empty. One gem makes a leaf that shows its version; several make a
      // node without a version, with one VersionNode per gem.
      super(gems.get(0), gems.size() > 1);
      if (gems.size() == 1) {
        children = NO_CHILDREN;
      }
      else {
        final List<SimpleNode> result = new ArrayList<SimpleNode>();
        Collections.sort(
          gems,
          new Comparator<GemInfo>() {
            @Override
            public int compare(GemInfo o1, GemInfo o2) {
              return o1.getName().compareTo(o2.getName());
            }
          }
        );
        for (GemInfo gem : gems) {
          result.add(new VersionNode(gem));
        }
        Collections.sort(
          (List)result,
          new Comparator<RenderedNode>() {
            @Override
            public int compare(RenderedNode node1, RenderedNode node2) {
              // Arguments are reversed, so versions sort newest first using numeric component
              // comparison. Example: 1.2, 1.10, 1.9 become 1.10, 1.9, 1.2.
              return VersionComparatorUtil.compare(node2.getGemVersion(), node1.getGemVersion());
            }
          }
        );
        children = result.toArray(new SimpleNode[result.size()]);
      }
    }

    @Override
    public SimpleNode[] getChildren() {
      return children;
    }
  }

  static class VersionNode extends RenderedNode {
    /**
     * Passes multiple as false so each leaf keeps and renders its own version.
     */
    VersionNode(GemInfo gem) {
      super(gem, false);
    }

    @Override
    public SimpleNode[] getChildren() {
      return NO_CHILDREN;
    }
  }

  static abstract class RenderedNode extends SimpleNode {
    /**
     * Null only for the root. gemVersion is also null for a group with several versions, and the
     * renderer then omits the version.
     */
    private final String gemName;
    private final String gemVersion;
    private GemInfo gem;

    RenderedNode(GemInfo gem, boolean multiple) {
      this.gem = gem;
      this.gemName = gem == null ? null : gem.getName();
      this.gemVersion = gem == null || multiple ? null : gem.getVersion();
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
   * Rebuilds the filtered root on every prefix change so non-matching gems disappear from the
   * tree.
   */
  private static final class MyTreeSpeedSearch extends TreeSpeedSearch {
    private final AbstractTreeBuilder treeBuilder;

    public MyTreeSpeedSearch(AbstractTreeBuilder treeBuilder) {
      super(treeBuilder.getTree());
      this.treeBuilder = treeBuilder;
    }

    @Override
    protected void onSearchFieldUpdated(String prefix) {
      AbstractTreeStructure treeStructure = treeBuilder.getTreeStructure();
      if (treeStructure == null) {
        return;
      }
      final RootNode rootNode = (RootNode)treeStructure.getRootElement();
      rootNode.rebuild();
      // refreshSelection waits until the queued tree update is done, so it works on the filtered
      // nodes.
      treeBuilder.queueUpdate().doWhenDone(new Runnable() {
        @Override
        public void run() {
          refreshSelection();
        }
      });
    }

    @Override
    protected String getElementText(Object element) {
      final Object lastPathComponent = ((TreePath)element).getLastPathComponent();
      final Object value = ((DefaultMutableTreeNode)lastPathComponent).getUserObject();
      // Only gem name nodes supply text. Version nodes return an empty string and are never
      // matched by the search.
      if (value instanceof NewRubyIdeSdkConfigurable.GemNode) {
        return ((GemNode)value).getGemName();
      }
      else {
        return "";
      }
    }
  }
}
