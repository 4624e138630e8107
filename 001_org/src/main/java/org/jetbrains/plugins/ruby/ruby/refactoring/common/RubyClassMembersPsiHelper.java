/*
 * Builds and edits Ruby PSI when members move between classes and modules. Member source is
 * assembled as text, parsed inside a throwaway class, and its statements are spliced into a target
 * container at an anchor chosen by visibility, then reformatted. Removal collects each member with
 * its surrounding whitespace, any visibility keyword it would leave empty, any mention of it in
 * calls such as `private :foo`, and its comments and aliases. It also creates target files and
 * directories through the VFS and adds require lines so the moved code can still be referenced.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.common;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.motion.RubyMotionUtil;
import org.jetbrains.plugins.ruby.rails.codeInsight.RailsRequireUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyVisibilityCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

/**
 * PSI helpers for moving members between Ruby classes and modules.
 */
public class RubyClassMembersPsiHelper {

  /**
   * Only static helpers live here, so instances are never created.
   */
  private RubyClassMembersPsiHelper() {
  }

  /**
   * Returns a 'prepared' (inserted in a tree) class symbol which could be used as a reference context.
   *
   * @param inFile file container for the classes handled in a refactoring
   * @param className the name of the newly created class symbol
   * @return a 'prepared' class symbol, or the file itself if none is found
   */
  public static PsiElement findPrepared(RFile inFile, String className) {
    // The lookup is project-wide by class type and name; when no symbol or no PSI element is found
    // the file itself is returned, so the caller always gets some reference context.
    Symbol symbol = SymbolUtil.findSymbol(inFile.getProject(), Type.CLASS, className, null);
    PsiElement element = symbol != null ? symbol.getPsiElement() : null;
    return element != null ? element : inFile;
  }

  /**
   * Inserts a require statement at the top of a <code>toFile</code> file to be able to reference a class from inFile.
   *
   * @param toFile the file to insert a require into
   * @param inFile file container with target class
   */
  public static void insertRequire(PsiFile toFile, RFile inFile) {
    VirtualFile inVirtualFile = inFile.getVirtualFile();
    assert inVirtualFile != null;

    // Files under a Rails default load path root are loaded without an explicit require, so the
    // method returns early and inserts nothing.
    RailsApp app = RailsApp.fromPsiElement(toFile);
    if (app != null) {
      Collection<VirtualFile> loadPath = RailsRequireUtil.getRailsDefaultLoadPath(app.getModule());
      for (VirtualFile root : loadPath) {
        if (VfsUtilCore.isAncestor(root, inVirtualFile, false)) return;
      }
    }
    // MacRuby-enabled files are also left without a require.
    if (RubyMotionUtil.getInstance().hasMacRubySupport(toFile)) return;

    // Anchoring at the file's first child puts the require at the very top of toFile.
    insertRequireByAnchor(inFile, toFile.getFirstChild());
  }

  public static void insertRequireByAnchor(RFile inFile, PsiElement anchor) {
    VirtualFile inVirtualFile = inFile.getVirtualFile();
    assert inVirtualFile != null;

    PsiFile toFile = anchor.getContainingFile();
    // VFS URLs are turned into plain file paths so java.io.File can compute a relative path
    // between them.
    String fromPath = VfsUtil.urlToPath(inVirtualFile.getUrl());

    VirtualFile virtualFile = toFile.getVirtualFile();
    assert virtualFile != null;

    String toPath = VfsUtil.urlToPath(virtualFile.getUrl());

    // The path is taken from toFile's folder, as the require resolves it. Backslashes in it are
    // turned into forward slashes below, so the Ruby string works on every platform.
    String relativePath = FileUtil.getRelativePath(new File(toPath).getParentFile(), new File(fromPath));
    assert relativePath != null;
    Module module = ModuleUtilCore.findModuleForPsiElement(toFile);

    String requireString;

    // For an SDK above 1.9.2 require_relative is used; otherwise the path is joined to the
    // requiring file's directory. For example toFile app/models/a.rb and inFile lib/b.rb give
    // "../../lib/b.rb", producing require_relative '../../lib/b.rb' with the extension kept.
    if (RubySdkUtil.isGreaterThan192(RModuleUtil.getInstance().findRubySdkForModule(module))) {
      requireString = "require_relative '" + relativePath.replace("\\", "/") + "'\n";
    }
    else {
      requireString =
        "require File.expand_path(File.dirname(__FILE__) + '/" + relativePath.replace("\\", "/") + "')\n";
    }
    // The require text is parsed in toFile's context and its non-empty top-level elements are
    // inserted at the anchor.
    RefactoringPsiHelper.insertElements(anchor, RubyElementFactory.getNotEmptyTopLevelElements(toFile, requireString));
  }

  /**
   * Creates a file to host the newly created class.
   *
   * @param project  the project
   * @param fromDir    directory lookup to place the newly crated file in
   * @param fileName the name of the file to create
   * @param fileText a text for the newly created file
   * @return created Ruby file
   * @throws IOException - if file can't be created
   */
  public static RFile createTargetFile(Project project, VirtualFile fromDir, String fileName, String fileText)
    throws IOException {
    String folderPath = null;
    // Only the last slash separates folder from file name: "models/user/foo.rb" gives folder
    // "models/user" and name "foo.rb". A slash at index 0 is not treated as a folder.
    int slashIndex = fileName.lastIndexOf('/');
    if (slashIndex > 0) {
      folderPath = fileName.substring(0, slashIndex);
      fileName = fileName.substring(slashIndex + 1);
    }
    if (folderPath != null) {
      VirtualFileSystem fs = fromDir.getFileSystem();
      String folder = fromDir.getPath() + "/" + folderPath;
      // Missing folders are created level by level under fromDir; a null result trips the assert
      // below.
      fromDir = createDirectoryIfMissing(fs, folder);
    }
    assert fromDir != null;

    VirtualFile virtualFile = fromDir.createChildData(RubyClassMembersPsiHelper.class, fileName);
    VfsUtil.saveText(virtualFile, fileText);

    // The new file is looked up as PSI so it can be reformatted and returned; the assert requires
    // the file type to map to a Ruby file.
    PsiFile psiFile = PsiManager.getInstance(project).findFile(virtualFile);
    assert psiFile instanceof RFile;

    // The whole new file is reformatted, since its one element spans all of its text.
    reformatElements(Collections.singletonList(psiFile));

    return (RFile)psiFile;
  }

  /**
   * Goes through VFS.
   *
   * @param fileSystem    filesystem to operate on
   * @param directoryPath path to a folder to create
   * @return the existing or created directory, or null if it can't be created
   * @throws IOException can't create a folder
   */
  @Nullable
  public static VirtualFile createDirectoryIfMissing(@NotNull VirtualFileSystem fileSystem,
                                                     @NotNull String directoryPath) throws IOException {
    // Separators are normalised first so the lastIndexOf('/') split below works for Windows-style
    // input too.
    directoryPath = FileUtil.toSystemIndependentName(directoryPath);
    // Refreshing makes directories just created on disk visible to the VFS before deciding they
    // are missing.
    VirtualFile file = fileSystem.refreshAndFindFileByPath(directoryPath);
    if (file == null) {
      // Recursion walks up to the nearest existing ancestor and creates each missing level while
      // unwinding: with only /p present, "/p/a/b" creates a and then b. A missing path with no
      // slash gives null.
      int last = directoryPath.lastIndexOf('/');
      if (last < 0) return null;
      String parentDirectoryName = directoryPath.substring(0, last);
      VirtualFile parentDirectoryFile = createDirectoryIfMissing(fileSystem, parentDirectoryName);
      if (parentDirectoryFile == null) return null;
      String basename = directoryPath.substring(last + 1);
      return parentDirectoryFile.createChildDirectory(fileSystem, basename);
    }
    return file;
  }

  public static String prepareContainerStatements(String className,
                                                  Collection<RubyMemberInfo> members,
                                                  String visibilityCommand,
                                                  boolean runEnabled) {
    // "A::B::C" splits into three names, yielding "module A", "module B" and then the
    // visibilityCommand line for C, each closed with its own end.
    String[] classNamespaces = className.split("::");

    return buildNestedClassText(classNamespaces, members, visibilityCommand, runEnabled, 0);
  }

  @Nullable
  public static PsiElement insertMethods(RContainer container, Collection<RubyMemberInfo> infos, String visibilityCommand, boolean runEnabled) {
    // With nothing to insert there is no element to return.
    if (infos.size() == 0) {
      return null;
    }

    PsiElement element = null;

    for (RubyMemberInfo info : infos) {
      // The anchor is found again for each member because earlier insertions change the
      // container's statements.
      Pair<PsiElement, Boolean> anchorPair = findInsertionAnchor(container, visibilityCommand);
      // The visibility keyword is written only when the default anchor is used, meaning no
      // existing section for that visibility was found.
      String fileText = buildMemberText(info, visibilityCommand, true, anchorPair.second, runEnabled);
      // The member text is wrapped in a class stub and parsed at the container's language level;
      // the stub's statements are what gets inserted.
      RClass rClass = RContainerUtil.getFirstClassInFile(RubyElementFactory.createRubyFile(container.getProject(), fileText,
                                                                        RubyPsiUtil.getInstance().getLanguageLevel(container)));
      assert rClass != null;

      // Comments attached to each parsed statement are placed before it so they move together.
      List<? extends PsiElement> comments = prependCommentsToElements(rClass.getStatements());

      List<PsiElement> result =
        RefactoringPsiHelper.insertElements(anchorPair.getFirst(), comments);

      reformatElements(result);

      // The returned element is the first inserted element of the last member processed.
      if (result.size() > 0) {
        element = result.get(0);
      }
    }

    return element;
  }

  public static void removeMembers(Collection<RubyMemberInfo> members) {
    for (RubyMemberInfo member : members) {
      List<PsiElement> elements = new ArrayList<PsiElement>();
      // Methods are removed with their whitespace and visibility references; any other member is
      // taken out of the call that covers it.
      if (member.getMember() instanceof RMethod) {
        elements.addAll(getMemberRemovalElements(member));
      } else {
        elements.addAll(getVisibilityCallElements(member));
      }

      // Comments and aliases belong to the member and go in the same removal.
      elements.addAll(member.getComments());
      elements.addAll(member.getAliases());

      RubyPsiUtil.getInstance().removeElements(elements.toArray(new PsiElement[elements.size()]));
    }
  }

  public static void splitByAccess(Collection<RubyMemberInfo> members,
                                   Collection<RubyMemberInfo> publicMembers,
                                   Collection<RubyMemberInfo> protectedMembers,
                                   Collection<RubyMemberInfo> privateMembers) {
    // Any visibility other than PUBLIC or PROTECTED lands in the private collection.
    for (RubyMemberInfo info : members) {
      Visibility visibility = info.getVisibility();
      if (visibility == Visibility.PUBLIC) {
        publicMembers.add(info);
      } else if (visibility == Visibility.PROTECTED) {
        protectedMembers.add(info);
      } else {
        privateMembers.add(info);
      }
    }
  }

  private static List<PsiElement> getMemberRemovalElements(RubyMemberInfo member) {
    ArrayList<PsiElement> elements = new ArrayList<PsiElement>();

    // The member and the whitespace after it are collected; the first non-whitespace sibling after
    // it is returned.
    PsiElement lastGroup = collectFollowingSiblings(member.getMember(), elements);
    // If nothing follows the member, or a new visibility section starts right after it, a
    // visibility keyword just before it would be left empty, so it is removed too. For "private",
    // blank line, "def foo", the keyword and its whitespace go with foo.
    if (lastGroup == null || isVisibilityKeyword(lastGroup)) {
      PsiElement anchor = ((RPsiElement)member.getMember()).getPrevSibling();

      while (anchor != null && RefactoringPsiHelper.isExtendedWhitespace(anchor)) {
        anchor = anchor.getPrevSibling();
      }

      if (isVisibilityKeyword(anchor)) {
        collectFollowingSiblings(anchor, elements);
      }
    }

    // A named mention of the member in a visibility call elsewhere in the class is removed as
    // well.
    List<PsiElement> extraElements = findVisibilityCallElements(member);
    if (extraElements != null) {
      elements.addAll(extraElements);
    }

    return elements;
  }

  @Nullable
  private static PsiElement collectFollowingSiblings(PsiElement anchor,
                                                     ArrayList<PsiElement> elements) {
    // Comments are walked over but not collected; they are removed through the member's own
    // comment list.
    elements.add(anchor);
    PsiElement element = anchor.getNextSibling();

    while (true) {
      // The loop stops at the first sibling that is not extended whitespace, or null at the end of
      // the parent.
      if (element == null || !RefactoringPsiHelper.isExtendedWhitespace(element)) {
        return element;
      }
      else {
        if (!(element instanceof PsiComment)) {
          elements.add(element);
        }
      }
      element = element.getNextSibling();
    }
  }

  @Nullable
  private static List<PsiElement> findVisibilityCallElements(RubyMemberInfo member) {
    // All declarations of the class symbol are scanned, so visibility calls in any body of the
    // class are found.
    Symbol scope = SymbolUtil.getSymbolByContainer(member.getContainingClass());
    if (scope == null) {
      return null;
    }

    for (PsiElement declaration : scope.getAllDeclarations(null)) {
      if (!(declaration instanceof RContainer)) {
        continue;
      }
      List<RPsiElement> statements = ((RContainer)declaration).getStatements();
      for (RPsiElement statement : statements) {
        // Only direct statements that are visibility calls are examined; the first call mentioning
        // the member decides the result.
        if (!(statement instanceof RCall && ((RCall)statement).getCallType() instanceof RubyVisibilityCallType)) {
          continue;
        }
        List<PsiElement> visibilityCallElements = findElementsInVisibilityCall(member, (RCall)statement);
        if (visibilityCallElements != null) {
          return visibilityCallElements;
        }
      }
    }

    return null;
  }

  @Nullable
  private static List<PsiElement> findElementsInVisibilityCall(RubyMemberInfo memberInfo, RCall call) {
    List<RPsiElement> arguments = (List<RPsiElement>)call.getArguments();
    // A call with no arguments cannot mention the member.
    if (arguments.size() == 0) {
      return null;
    }
    else if (arguments.size() == 1 && isNamedAfterMember(memberInfo, arguments.get(0))) {
      return Collections.<PsiElement>singletonList(call);
    }
    else {
      // In `private :a, :b`, removing :b takes the comma and space before it, leaving `private
      // :a`; removing :a takes ":a, " after it. A single argument naming another member ends with
      // null.
      for (int i = 0; i < arguments.size(); i++) {
        RPsiElement argument = arguments.get(i);
        if (!isNamedAfterMember(memberInfo, argument)) {
          continue;
        }
        if (i == arguments.size() - 1) {
          return getLeadingSeparatorElements(argument);
        }
        else {
          return getTrailingSeparatorElements(argument);
        }
      }

      return null;
    }
  }

  private static boolean isNamedAfterMember(RubyMemberInfo memberInfo, RPsiElement argument) {
    String memberName = memberInfo.getMember().getName();
    // Symbols compare their content's name and string literals their own name; any other argument
    // never matches.
    String argumentName =
      argument instanceof RSymbol
      ? ((RPsiElement)((RSymbol)argument).getContent()).getName()
      : argument instanceof RStringLiteral ? argument.getName() : null;

    // A member without a name never matches.
    return memberName != null && memberName.equals(argumentName);
  }

  private static boolean isVisibilityKeyword(PsiElement element) {
    return isIdentifierWithText(element, null);
  }

  private static boolean isIdentifierWithText(@Nullable PsiElement element, @Nullable String text) {
    // Only identifiers count; with null text any of public, protected or private matches,
    // otherwise the exact text must match.
    String name = element instanceof RIdentifier ? element.getText() : null;
    if (name == null) {
      return false;
    }
    if (text == null) {
      return "public".equals(name) || "protected".equals(name) || "private".equals(name);
    }
    else {
      return name.equals(text);
    }
  }

  private static List<PsiElement> getVisibilityCallElements(RubyMemberInfo member) {
    RPsiElement element = (RPsiElement)member.getMember();
    RCall call = RubyPsiUtil.getInstance().getCoveringRCall(element);
    // The member must sit inside a call; the match on the last argument is by identity.
    assert call != null;
    List<RPsiElement> arguments = (List<RPsiElement>)call.getArguments();
    if (arguments.size() == 1) {
      return Collections.<PsiElement>singletonList(call);
    }
    else if (arguments.get(arguments.size() - 1) == element) {
      return getLeadingSeparatorElements(element);
    }
    else {
      return getTrailingSeparatorElements(element);
    }
  }

  /**
   * Collects the element, following whitespace, at most one comma (matched by text) and the
   * whitespace after it.
   */
  private static List<PsiElement> getTrailingSeparatorElements(PsiElement element) {
    ArrayList<PsiElement> elements = new ArrayList<PsiElement>();

    elements.add(element);

    PsiElement child = element.getNextSibling();
    while (child != null && child instanceof PsiWhiteSpace) {
      elements.add(child);
      child = child.getNextSibling();
    }

    if (child != null && ",".equals(child.getText())) {
      elements.add(child);
      child = child.getNextSibling();
    }

    while (child != null && child instanceof PsiWhiteSpace) {
      elements.add(child);
      child = child.getNextSibling();
    }

    return elements;
  }

  /**
   * Mirrors the trailing version backwards, matching the comma by its token type.
   */
  private static List<PsiElement> getLeadingSeparatorElements(PsiElement element) {
    ArrayList<PsiElement> elements = new ArrayList<PsiElement>();

    elements.add(element);

    PsiElement child = element.getPrevSibling();
    while (child != null && child instanceof PsiWhiteSpace) {
      elements.add(child);
      child = child.getPrevSibling();
    }

    if (child != null && child.getNode().getElementType() == RubyTokenTypes.tCOMMA) {
      elements.add(child);
      child = child.getPrevSibling();
    }

    while (child != null && child instanceof PsiWhiteSpace) {
      elements.add(child);
      child = child.getPrevSibling();
    }

    return elements;
  }

  private static void reformatElements(List<? extends PsiElement> elements) {
    if (elements.size() == 0) {
      return;
    }

    // The range runs from the first element's start to the last element's end, so the list is
    // expected in document order.
    int start = elements.get(0).getTextRange().getStartOffset();
    int end = elements.get(elements.size() - 1).getTextRange().getEndOffset();

    PsiElement element = elements.get(0);
    PsiFile file = element.getContainingFile();
    // The base-language PSI of the view provider is reformatted, so files with several languages
    // are handled through their main tree.
    PsiFile fileToReformatCode = file.getViewProvider().getPsi(file.getViewProvider().getBaseLanguage());

    assert fileToReformatCode != null;

    CodeStyleManager manager = CodeStyleManager.getInstance(element.getProject());
    manager.reformatText(fileToReformatCode, start, end);
  }

  private static Pair<PsiElement, Boolean> findInsertionAnchor(RContainer container,
                                                               String visibilityCommand) {
    List<RPsiElement> statements = container.getStatements();
    // Code at the top of a class is public, so public members go before the first statement
    // without a keyword.
    if ("public".equals(visibilityCommand) && statements.size() > 0) {
      return Pair.create(statements.get(0), false);
    }
    else {
      // For protected or private, insertion goes before the statement following a matching
      // keyword; a keyword that is the last statement is skipped.
      for (RPsiElement statement : statements) {
        if (isIdentifierWithText(statement, visibilityCommand)) {
          int groupIndex = statements.indexOf(statement);
          if (groupIndex + 1 < statements.size()) {
            return Pair.create(statements.get(groupIndex + 1), false);
          }
        }
      }

      // The true flag tells the caller the keyword must be written with the member.
      return Pair.create(findDefaultAnchor(container), true);
    }
  }

  @Nullable
  public static PsiElement findDefaultAnchor(RContainer container) {
    // The anchor is the sibling just before the container's last child; a childless container
    // gives null.
    PsiElement element = container.getLastChild();
    return element != null ? element.getPrevSibling() : null;
  }

  private static String buildMemberText(RubyMemberInfo member,
                                        String visibilityCommand,
                                        boolean addClassStubs,
                                        boolean addVisibility,
                                        boolean withBlockSupport) {
    StringBuilder builder = new StringBuilder();

    if (addClassStubs) {
      builder.append("class Foo\n");
    }

    // A non-public keyword is followed by a blank line so it reads as a section header.
    if (addVisibility && !"public".equals(visibilityCommand)) {
      builder.append(visibilityCommand).append('\n').append('\n');
    }

    for (PsiComment comment : member.getComments()) {
      builder.append(comment.getText()).append('\n');
    }

    RPsiElement memberElement = (RPsiElement)member.getMember();
    // Constants are emitted by their display name rather than their source text.
    if (!(memberElement instanceof RConstant)) {
      String text = memberElement.getText();
      if (withBlockSupport) {
        // The receiver is stripped from singleton definitions: "def self.foo" and "def
        // Foo::Bar.baz" both become "def foo" and "def baz".
        builder.append(text.replaceFirst("^\\s*def\\s*(self|[a-zA-Z:]+)\\.", "def "));
      }
      else {
        builder.append(text);
      }
      builder.append('\n');
    }
    else {
      builder.append(member.getDisplayName())
        .append('\n');
    }

    // Aliases follow the member so they still refer to a defined name.
    for (RAliasStatement alias : member.getAliases()) {
      builder.append(alias.getText()).append('\n');
    }

    if (addClassStubs) {
      builder.append("end");
    }

    return builder.toString();
  }

  private static List<? extends PsiElement> prependCommentsToElements(List<? extends PsiElement> elements) {
    List<PsiElement> result = new ArrayList<PsiElement>();
    for (PsiElement element : elements) {
      result.addAll(RubyCommentsUtil.getPsiComments(element));
      result.add(element);
    }

    return result;
  }

  private static String buildNestedClassText(String[] classNamespaces,
                                             Collection<RubyMemberInfo> members,
                                             String visibilityCommand,
                                             boolean runEnabled,
                                             int namespaceIndex) {
    // Outer names open as modules; only the innermost name uses visibilityCommand and receives the
    // member bodies.
    boolean containerLevel = namespaceIndex == classNamespaces.length - 1;
    String containerCommand = containerLevel ? visibilityCommand : "module";
    String body;
    if (containerLevel) {
      body = buildClassBodyByAccess(members, runEnabled);
    }
    else {
      body = buildNestedClassText(classNamespaces, members, visibilityCommand, runEnabled, namespaceIndex + 1);
    }
    return containerCommand + " " + classNamespaces[namespaceIndex] + "\n" + body + "end\n";
  }

  /**
   * Public members come first without a keyword; protected and private sections are emitted only
   * when non-empty, in that order.
   */
  private static String buildClassBodyByAccess(Collection<RubyMemberInfo> members, boolean withBlockSupport) {
    Collection<RubyMemberInfo> publicMembers = new ArrayList<RubyMemberInfo>();
    Collection<RubyMemberInfo> protectedMembers = new ArrayList<RubyMemberInfo>();
    Collection<RubyMemberInfo> privateMembers = new ArrayList<RubyMemberInfo>();
    splitByAccess(members, publicMembers, protectedMembers, privateMembers);

    StringBuilder builder = new StringBuilder();

    for (RubyMemberInfo member : publicMembers) {
      builder.append(buildMemberText(member, "public", false, false, withBlockSupport));
    }

    if (!protectedMembers.isEmpty()) {
      builder.append("\n\nprotected\n");

      for (RubyMemberInfo member : protectedMembers) {
        builder.append(buildMemberText(member, "protected", false, false, withBlockSupport));
      }
    }

    if (!privateMembers.isEmpty()) {
      builder.append("\n\nprivate\n");

      for (RubyMemberInfo member : privateMembers) {
        builder.append(buildMemberText(member, "private", false, false, withBlockSupport));
      }
    }

    return builder.toString();
  }

  public static void removeContainer(RContainer container) {
    RubyPsiUtil.getInstance().removeElements(container);
  }

  public static void removeComments(@NotNull List<PsiComment> comments) {
    if (comments.isEmpty()) {
      return;
    }

    ArrayList<PsiElement> psiElements = ContainerUtil.newArrayList();
    // The first comment and the whitespace directly after it are removed, then all given comments.
    collectFollowingSiblings(comments.get(0), psiElements);
    RubyPsiUtil.getInstance().removeElements(psiElements.toArray(new PsiElement[psiElements.size()]));
    RubyPsiUtil.getInstance().removeElements(comments.toArray(new PsiElement[comments.size()]));
  }
}
