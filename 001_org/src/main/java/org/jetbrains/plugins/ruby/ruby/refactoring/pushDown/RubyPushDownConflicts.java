/*
 * Gathers conflicts for pushing members down from a Ruby class or module into one map, keyed by
 * the element each message is about. checkSourceClassConflicts flags statements left in the source
 * that use a pushed method. checkTargetClassConflicts flags two things: target methods with the
 * same signature, and qualified call sites whose receiver is neither the target nor a container
 * derived from the source. Both checks add to the same map, which is never cleared. Calling
 * checkTargetClassConflicts for several targets therefore builds up messages, and getConflicts
 * returns that live map.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.pushDown;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.RefactoringUIUtil;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyOverrideImplementUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.refactoring.RubyRefactoringUtil;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyClassMemberCollector;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyMemberInfo;

public class RubyPushDownConflicts {
    private final RContainer sourceClass;
    private final Collection<RubyMemberInfo> members;
    /**
     * Filled by both check methods and handed out as-is by getConflicts.
     */
    private final MultiMap<PsiElement,String> conflicts = new MultiMap<PsiElement, String>();

    public RubyPushDownConflicts(RContainer sourceClass, Collection<RubyMemberInfo> members) {
        this.sourceClass = sourceClass;
        this.members = members;
    }

    public void checkSourceClassConflicts() {
        // Plain PSI elements of the pushed members, used for contains lookups against statements
        // and collected methods.
        final List<RPsiElement> movedMembers = ContainerUtil.map(members, new Function<RubyMemberInfo, RPsiElement>() {
            public RPsiElement fun(RubyMemberInfo info) {
                return info.getMember();
            }
        });

        // Each top-level statement of the source is searched separately, so its messages are keyed
        // by that statement.
        for (final RPsiElement member : sourceClass.getStatements()) {
            final Set<RPsiElement> foundMembers = new HashSet<RPsiElement>();
            member.accept(new NonMovedMembersCollector(foundMembers, movedMembers));
            for (RPsiElement memberInside : foundMembers) {
                // Tests the outer statement rather than memberInside, so statements that are
                // themselves pushed are skipped. For example, a kept statement using pushed
                // methods m1 and m2 gets two messages.
                if (!movedMembers.contains(member)) {
                    String message = RefactoringBundle.message("0.uses.1.which.is.pushed.down", RefactoringUIUtil.getDescription(member, false), RefactoringUIUtil.getDescription(memberInside, false));
                    conflicts.putValue(member, message);
                }
            }
        }
    }

    public void checkTargetClassConflicts(RContainer targetClass) {
        checkExistingMethods(targetClass);

        // Call sites are allowed when their receiver is the target or a module or class derived
        // from the source.
        Set<RContainer> conflictingClasses = new HashSet<RContainer>();
        RubyOverrideImplementUtil.addDerivedModulesOrClasses(sourceClass, conflictingClasses);
        conflictingClasses.add(targetClass);

        for (RubyMemberInfo member : members) {
            // Every reference to each pushed member is examined, whether or not it lies in the
            // source.
            for (PsiReference psiReference : ReferencesSearch.search(member.getMember())) {
                PsiElement element = psiReference.getElement();
                RPsiElement qualifier = element instanceof RReference? ((RReference)element).getReceiver() : null;
                // Unqualified references and non-RReference elements carry no receiver and are
                // skipped.
                if(qualifier == null) continue;
                RContainer receiver = findReceiverContainer(qualifier);
                if (!conflictingClasses.contains(receiver)) {
                    String message = RefactoringBundle.message("pushed.members.will.not.be.visible.from.certain.call.sites");
                    // Keyed by the receiver container, so each call site through a given receiver
                    // adds the same message under one key.
                    conflicts.putValue(receiver, message);
                }
            }
        }
    }

    @Nullable
    private static RContainer findReceiverContainer(RPsiElement qualifierContainer) {
        for (PsiReference qualifierReference : qualifierContainer.getReferences()) {
            final PsiElement resolve = qualifierReference.resolve();
            final RContainer container = resolve != null? RubyPsiUtil.getInstance().getContainingRClassOrModule(resolve) : null;
            if(container != null) {
                return container;
            }
        }
        return null;
    }

    private void checkExistingMethods(RContainer targetNode) {
        for (final RubyMemberInfo memberInfo : members) {
            final RPsiElement member = memberInfo.getMember();
            // Only methods are matched against the target; pushed constants and other members are
            // not checked here.
            final RMethod sameMethod = member instanceof RMethod? RubyRefactoringUtil.findMethodBySignature(targetNode, (RMethod) member, false) : null;
            if (sameMethod != null) {
                String message = RefactoringBundle.message("0.already.contains.a.1", RefactoringUIUtil.getDescription(targetNode, false),
                                                           RefactoringUIUtil.getDescription(member, false));
                // Keyed by the existing method in the target rather than by the pushed member.
                conflicts.putValue(sameMethod, message);
            }
        }
    }

    public MultiMap<PsiElement, String> getConflicts() {
        return conflicts;
    }

    /**
     * Picks out pushed methods found inside a statement, adding them to the set passed to the
     * superclass.
     */
    private static class NonMovedMembersCollector extends RubyClassMemberCollector {
        private final List<RPsiElement> pushedMembers;

        protected NonMovedMembersCollector(Set<RPsiElement> found,
                                            List<RPsiElement> pushedMembers) {
            super(found);
            this.pushedMembers = pushedMembers;
        }

        protected boolean shouldCollect(RPsiElement element) {
            return element instanceof RMethod && pushedMembers.contains(element);
        }
    }
}
