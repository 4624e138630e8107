/*
 * Implements the Ruby "override methods" action. It finds the class symbol at the caret and
 * collects inherited members the class does not already define. A chooser then picks among them:
 * an injected function if one is set, otherwise a dialog. The chosen members become generated
 * method stubs, inserted inside a write command. doCreateOverrideMembers builds the name-sorted
 * candidate list, invoke connects it to the chooser, and generateAndInsert creates the PSI,
 * inserts it and places the caret or a template on the stub's pseudo constant.
 */
package org.jetbrains.plugins.ruby.ruby.actions.override;

import com.intellij.codeInsight.CodeInsightUtilCore;
import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.codeInsight.generation.MemberChooserObjectBase;
import com.intellij.codeInsight.generation.PsiElementMemberChooserObject;
import com.intellij.codeInsight.template.TemplateBuilder;
import com.intellij.codeInsight.template.TemplateBuilderFactory;
import com.intellij.lang.LanguageCodeInsightActionHandler;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.actions.RubyGotoSuperHandler;
import org.jetbrains.plugins.ruby.ruby.actions.generate.RubyClassMember;
import org.jetbrains.plugins.ruby.ruby.codeInsight.OverriddenMethodGenerator;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RefactoringPsiHelper;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RubyOverrideHandler implements LanguageCodeInsightActionHandler {
    /**
     * When non-null, invoke passes the full candidate list to this function and uses its result as
     * the selection, skipping the RubyMemberChooser dialog entirely.
     */
    private Function<List<ClassMember>, List<ClassMember>> memberChooser;

    void setMemberChooser(Function<List<ClassMember>, List<ClassMember>> memberChooser) {
        this.memberChooser = memberChooser;
    }

    public static List<ClassMember> createOverrideMembers(@NotNull final Symbol classSymbol,
                                                          @NotNull final PsiElement element) {
        // Public entry point that delegates unchanged to the package-level builder.
        return doCreateOverrideMembers(classSymbol, element);
    }

    /**
     * Collects the candidates in the order collectMembersWithCache returns them, so the first
     * symbol with a given name wins. Later symbols with the same name are skipped, because every
     * processed name goes into alreadyOverridenMethods.
     */
    static List<ClassMember> doCreateOverrideMembers(@NotNull final Symbol classSymbol,
                                                     @NotNull final PsiElement element) {
        final List<ClassMember> members = new ArrayList<ClassMember>();
        final TypeSet overridableTypes = OverriddenMethodGenerator.getOverridableTypes();

        //---- get already overriden methods / constants ---
        final Set<String> alreadyOverridenMethods = new HashSet<String>();
        // Seeds the skip set with names of overridable symbols the class itself already defines,
        // so those are never offered again.
        for (Symbol symb : classSymbol.getChildren().getSymbolsOfTypes(overridableTypes, element)) {
            alreadyOverridenMethods.add(symb.getName());
        }

        //---- iterate over collect potential members to override --------
        final List<Symbol> symbols =
                SymbolUtil.collectMembersWithCache(classSymbol, Context.INSTANCE_PRIVATE.immutable(),
                        overridableTypes.getFilter(), element);
        for (Symbol symb : symbols) {
            String symbolName = symb.getName();
            if (alreadyOverridenMethods.contains(symbolName)) {
                continue;
            }

            // The generator may return null; the text of a non-null member is also checked,
            // because it can differ from the symbol name.
            ClassMember member = OverriddenMethodGenerator.createMember(symb);
            if (member != null) {
                final String memberText = member.getText();
                // Excludes "new" and "initialize" only on this generator path; the RubyClassMember
                // fallback below does not check these names.
                if (!alreadyOverridenMethods.contains(memberText) &&
                        !("new".equals(memberText)) && !("initialize".equals(memberText))) {
                    alreadyOverridenMethods.add(memberText);
                    members.add(member);
                }
            } else {
                // Fallback: the symbol's own PSI element is wrapped only if it is an RPsiElement;
                // otherwise the symbol is dropped, but its name is still recorded below.
                final PsiElement symbElem = symb.getPsiElement();
                if (symbElem instanceof RPsiElement) {
                    members.add(new RubyClassMember(symbElem));
                }
            }

            // Recorded even when nothing was added, so a same-named symbol further down the list
            // is also skipped.
            alreadyOverridenMethods.add(symbolName);
        }

        //---- sort ----
        Collections.sort(members, new Comparator<ClassMember>() {
            public int compare(ClassMember m1, ClassMember m2) {
                // The false argument makes the comparison case-sensitive.
                return StringUtil.compare(getMemberName(m1), getMemberName(m2), false);
            }
        });

        return members;
    }

    /**
     * Sort key for a member: the PSI element's name for PsiElementMemberChooserObject, otherwise
     * the display text. Any other ClassMember type throws, which would abort the sort.
     */
    private static String getMemberName(final ClassMember m) {
        if (m instanceof PsiElementMemberChooserObject) {
            return ((NavigationItem) ((PsiElementMemberChooserObject) m).getPsiElement()).getName();
        }
        if (m instanceof MemberChooserObjectBase) {
            return m.getText();
        }

        throw new IllegalArgumentException(m.getClass().getName());
    }

    public boolean isValidFor(Editor editor, PsiFile file) {
        // The action is available exactly when a class element and symbol are found at the caret;
        // invoke repeats the lookup and returns quietly if it now fails.
        return RubyGotoSuperHandler.findElementAndSymbol(editor, file, true) != null;
    }

    public void invoke(@NotNull Project project, @NotNull final Editor editor, @NotNull final PsiFile file) {
        final Pair<PsiElement, Symbol> classSymb =
                RubyGotoSuperHandler.findElementAndSymbol(editor, file, true);
        if (classSymb == null) {
            return;
        }

        final List<ClassMember> members = doCreateOverrideMembers(classSymb.second, classSymb.first);

        final List<ClassMember> selectedMembers;
        if (memberChooser != null) {
            selectedMembers = memberChooser.fun(members);
        } else {
            //show refactoring dialog
            final RubyMemberChooser chooser =
                    new RubyMemberChooser(members.toArray(new ClassMember[members.size()]), project);
            chooser.setTitle(RBundle.message("refactoring.override.methods.title"));
            chooser.setCopyJavadocVisible(false);
            // Cancelling the dialog leaves the file untouched.
            if (!chooser.showAndGet()) {
                return;
            }

            selectedMembers = chooser.getSelectedElements();
        }
        assert selectedMembers != null;

        generateAndInsert(project, editor, file, classSymb, selectedMembers);
                                }

    /**
     * Members for which createMethodByElement returns null are silently skipped; if none remain,
     * no write command runs at all.
     */
    public static void generateAndInsert(@NotNull final Project project,
                                         final Editor editor,
                                         final PsiFile file,
                                         final Pair<PsiElement, Symbol> classSymb,
                                         final List<ClassMember> selectedMembers) {
        // ---- Build stubs code for selected members ------------
        final LanguageLevel languageLevel = RubyPsiUtil.getInstance().getLanguageLevel(file);

        final List<PsiElement> newMethods = new ArrayList<PsiElement>();
        for (ClassMember member : selectedMembers) {
            final PsiElement element =
                    RubyElementFactory.createMethodByElement(member, project, languageLevel);
            if (element != null) {
                newMethods.add(element);
            }
        }

        if (newMethods.isEmpty()) {
            return;
        }

        // ---- Generate insert fixes actions ---------------------------
                new WriteCommandAction(project, file) {
                    protected void run(@NotNull final Result result) throws Throwable {
                // Inserts all stubs into the class element found at the caret; only the first
                // inserted element is examined afterwards.
                List<PsiElement> insertedElements = RefactoringPsiHelper.insertElements(classSymb.first, newMethods);

                // ----  Template for returned const ----------------
                PsiElement returnedConst = findPseudoConstant(insertedElements.get(0));
                if (returnedConst == null) {
                    return;
                }
                // Commits pending PSI postprocessing (such as reformatting) and re-obtains the
                // element, so later offsets and text refer to the final document.
                returnedConst = CodeInsightUtilCore.forcePsiPostprocessAndRestoreElement(returnedConst);

                // With exactly one inserted stub outside unit-test mode, a live template selects
                // the constant's text for overtyping. With several stubs, or in tests, the caret
                // just moves to the start of the first stub's constant.
                if (insertedElements.size() == 1 && !ApplicationManager.getApplication().isUnitTestMode()) {
                    final TemplateBuilder builder =
                            TemplateBuilderFactory.getInstance().createTemplateBuilder(returnedConst);

                    //---- Select all constant ----------------
                    builder.replaceElement(returnedConst, returnedConst.getText());
                    builder.run(editor, false);
                } else {
                    editor.getCaretModel().moveToOffset(returnedConst.getTextOffset());
                }

                    }
                }.execute();
    }

    /**
     * Returns the first PSEUDO_CONSTANT child (index 0) of a method body, or null for non-method
     * elements, in which case the caret is left as is.
     */
    private static PsiElement findPseudoConstant(PsiElement element) {
        if (element instanceof RMethod) {
            return RubyPsiUtil.getInstance()
                    .getChildByFilter(((RMethod) element).getCompoundStatement(), RubyElementTypes.PSEUDO_CONSTANT, 0);
        }
        return null;
    }

    /**
     * False because invoke first shows a modal chooser and then takes write access itself through
     * WriteCommandAction.
     */
    public boolean startInWriteAction() {
        return false;
    }
}
