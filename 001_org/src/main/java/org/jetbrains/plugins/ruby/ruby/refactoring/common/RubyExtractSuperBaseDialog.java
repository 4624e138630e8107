/*
 * A dialog base for extracting a new superclass or module from a Ruby class or module. The
 * constructor loads the member list for the source container and builds the name field and
 * target-directory field. The name and directory fields are then laid out in the panel from
 * `createBox`. On OK, the typed name, the target directory and a possible file clash are checked
 * in that order before control passes to the parent dialog. `MyMemberInfoModel` decides which
 * members can be ticked, using the static/instance switches that subclasses may override.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.common;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.refactoring.classMembers.AbstractUsesDependencyMemberInfoModel;
import com.intellij.refactoring.classMembers.DependencyMemberInfoModel;
import com.intellij.refactoring.ui.ConflictsDialog;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Collections;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.refactoring.RubyRefactoringUtil;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public abstract class RubyExtractSuperBaseDialog extends UpDirectedMembersMovingDialog{
  protected JTextField mySourceClassField;
  protected JLabel mySuperNameLabel;
  protected JTextField myExtractedSuperNameField;
  protected TextFieldWithBrowseButton myTargetDirField;
  protected JLabel myDirLabel;

  /**
   * The member infos must be fetched before the source field is filled, and both fields are
   * created here so that `createBox` and `getPreferredFocusedComponent` can use them later.
   */
  public RubyExtractSuperBaseDialog(final Project project,
                                    final RContainer rClass,
                                    final RubyMemberInfoStorage memberInfoStorage) {
    super(project, rClass);
    myMemberInfos = memberInfoStorage.getClassMemberInfos(myClass);
    myExtractedSuperNameField = new JTextField();
    myTargetDirField = new TextFieldWithBrowseButton();


    initSourceClassField();
  }

  protected DependencyMemberInfoModel<RPsiElement, RubyMemberInfo> createMemberInfoModel() {
    return new MyMemberInfoModel(myClass);
  }

  /**
   * The field is read-only because the source is fixed by the action; the cast to `RModule`
   * assumes any non-class container is a module.
   */
  protected void initSourceClassField() {
    mySourceClassField = new JTextField();
    mySourceClassField.setEditable(false);
    mySourceClassField.setText(myClass instanceof RClass ?
                               ((RClass)myClass).getQualifiedName() :
                               ((RModule)myClass).getQualifiedName());
  }

  protected abstract String getMembersBorderTitle();

  public JComponent getPreferredFocusedComponent() {
    return myExtractedSuperNameField;
  }

  /**
   * Each failed check sets an error and returns without calling the parent, so the dialog stays
   * open; the name is checked first, so a bad name is reported even when the directory is also
   * wrong.
   */
  @Override
  protected void doOKAction() {
    final String superBaseName = getSuperBaseName();
    if (!NamingConventions.isInCamelCaseExt(superBaseName)) {
      setErrorText(RBundle.message(
        "refactoring.extract.superbase.name.error", 
        StringUtil.capitalize(getSuperBaseType()))
      );
      return;
    }
    final String targetDirPath = getTargetDirPath();
    final VirtualFile targetDirectory = getTargetDirectory();
    if (targetDirectory == null) {
      setErrorText(
        RBundle.message("refactoring.extract.superbase.directory.does.not.exist", targetDirPath)
      );
      return;
    }
    // The file name comes from the superclass name, and an existing file with that name in the
    // target directory blocks the refactoring, so no file is overwritten.
    final String fileName = RubyRefactoringUtil.getNewFileName(superBaseName);
    if (targetDirectory.findFileByRelativePath(fileName) != null) {
      setErrorText(
        RBundle.message("refactoring.extract.superbase.directory.file.exists", fileName)
      );
      return;
    }

    super.doOKAction();
  }

  /**
   * The field text is converted to forward slashes and then to a URL before the lookup, so paths
   * typed with platform separators still resolve; returns null when nothing exists at that path.
   */
  @Nullable
  public VirtualFile getTargetDirectory() {
    final String path = VfsUtil.pathToUrl(FileUtil.toSystemIndependentName(getTargetDirPath()));
    return VirtualFileManager.getInstance().findFileByUrl(path);
  }
  
  private String getTargetDirPath() {
    return myTargetDirField.getText();
  }

  /**
   * Should return class or module (in HTML-term - unit)
   * @return short unit type name
   */
  protected abstract String getSuperBaseType();

  public String getSuperBaseName(){
    return myExtractedSuperNameField.getText();
  }

  /**
   * The directory of the source container's file, used both as the default target and as the only
   * root of the folder chooser.
   */
  protected VirtualFile getRoot() {
    return myClass.getContainingFile().getVirtualFile().getParent();
  }

  protected JPanel createNorthPanel() {
    final Box box = createBox();
    box.add(Box.createVerticalStrut(10));

    final JPanel myNorthPanel = new JPanel(new BorderLayout());
    myNorthPanel.add(box, BorderLayout.CENTER);
    return myNorthPanel;
  }

  /**
   * The panel has three blocks stacked top to bottom: the read-only source name, the new name
   * field, and the directory picker.
   */
  protected Box createBox() {
    final Box box = Box.createVerticalBox();

    final JPanel classPanel = new JPanel(new BorderLayout());
    classPanel.add(new JLabel(RBundle.message("refactoring.extract.superbase.from", getSuperBaseType())), BorderLayout.NORTH);
    classPanel.add(mySourceClassField, BorderLayout.CENTER);
    box.add(classPanel);
    box.add(Box.createVerticalStrut(10));

    mySuperNameLabel = new JLabel();
    mySuperNameLabel.setText(
      RBundle.message("refactoring.extract.superbase.name.prompt", StringUtil.capitalize(getSuperBaseType())));
    final JPanel panel1 = new JPanel(new BorderLayout());
    panel1.add(mySuperNameLabel, BorderLayout.NORTH);
    panel1.add(myExtractedSuperNameField, BorderLayout.CENTER);
    box.add(panel1);
    box.add(Box.createVerticalStrut(5));


    // The chooser selects one folder and its tree starts at the source file's directory, while the
    // text field starts with that same path in platform form and can still be edited by hand.
    final FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor();
    final VirtualFile root = getRoot();
    descriptor.setRoots(root);
    descriptor.withTreeRootVisible(true);

    myTargetDirField.setText(FileUtil.toSystemDependentName(root.getPath()));
    myTargetDirField.addBrowseFolderListener(
      getFileBrowserTitle(),
      null,
      myClass.getProject(),
      descriptor,
      TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT
    );
    
    final JPanel panel2 = new JPanel(new BorderLayout());

    myDirLabel = new JLabel();
    myDirLabel.setText(getFileBrowserTitle());
    panel2.add(myDirLabel, BorderLayout.NORTH);
    panel2.add(myTargetDirField, BorderLayout.CENTER);
    box.add(panel2);

    return box;
  }


  /**
   * Stops if the affected files can't be written; an empty selection is allowed only when the user
   * confirms the warning, since `showAndGet` is true only for OK.
   */
  @Override
  public boolean checkConflicts() {
    final Collection<RubyMemberInfo> infos = getSelectedMemberInfos();
    if (!checkWritable(myClass, infos)) return false;
    if (infos.size() == 0) {
      return new ConflictsDialog(
        myClass.getProject(),
        Collections.singletonList(RBundle.message("refactoring.extract.superbase.no.members", getSuperBaseType()))
      ).showAndGet();
    }

    return true;
  }

  protected abstract String getFileBrowserTitle();

  //// ---------------------------------------
  //// Members move configurations
  //// ---------------------------------------

  /**
   * Are static members allowed to be extracted?
   * @return decision
   */
  protected boolean isStaticAllowed() {
    return true;
  }

  /**
   * Are instance members allowed to be extracted?
   * @return decision
   */
  protected boolean isInstanceAllowed() {
    return true;
  }

  /**
   * Makes some members disabled before member selection process
   */
  private class MyMemberInfoModel extends AbstractUsesDependencyMemberInfoModel<RPsiElement, RContainer, RubyMemberInfo> {
    public MyMemberInfoModel(final RContainer rClass) {
      super(rClass, null, false);
    }

    /**
     * Static members depend only on `isStaticAllowed` and all others only on `isInstanceAllowed`;
     * with both defaults true, every member is enabled.
     */
    public boolean isMemberEnabled(final RubyMemberInfo member) {
      if (member.isStatic() && isStaticAllowed()) {
        return true;
      }

      if (member.isStatic() && !isStaticAllowed()) {
        return false;
      }

      if (isInstanceAllowed()) {
        return true;
      }

      return false;
    }

    @Override
    public boolean isAbstractEnabled(final RubyMemberInfo abstractMember) {
      return false;
    }

    /**
     * A member that is already checked is never flagged, so problem markers appear only on members
     * left unselected.
     */
    @Override
    public int checkForProblems(@NotNull final RubyMemberInfo member) {
      if (member.isChecked()) return OK;
      return super.checkForProblems(member);
    }

    /**
     * Dependency errors on static members are lowered to warnings; other problems pass through
     * unchanged.
     */
    @Override
    protected int doCheck(@NotNull final RubyMemberInfo memberInfo, final int problem) {
      if (problem == ERROR && memberInfo.isStatic()) {
        return WARNING;
      }
      return problem;
    }
  }
}
