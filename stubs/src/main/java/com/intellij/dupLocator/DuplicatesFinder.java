// Stand-in of the host platform: the duplicates finder. Each file is hashed by the node hasher of the registered
// duplicates profile that takes its language; fragments of one hash are then compared node by node, and those
// alike form a group. A group whose fragments all lie inside those of another group is left out.
package com.intellij.dupLocator;

import com.intellij.idea.HostApplication;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DuplicatesFinder {
    private DuplicatesFinder() {
    }

    /** The groups of alike fragments in the files, each of two fragments or more. */
    public static List<List<PsiElement>> findDuplicates(Collection<? extends PsiFile> files) {
        final Map<Integer, List<PsiElement>> byHash = new LinkedHashMap<>();
        final Map<PsiElement, NodeSpecificHasher> hashers = new HashMap<>();
        for (PsiFile file : files) {
            for (Object each : ((HostApplication) ApplicationManager.getApplication()).getExtensions("com.intellij.duplicates.profile")) {
                final DuplicatesProfile profile = (DuplicatesProfile) each;
                if (!profile.isMyLanguage(file.getLanguage())) continue;
                final NodeSpecificHasher[] hasher = new NodeSpecificHasher[1];
                hasher[0] = profile.createNodeSpecificHasher((hash, cost, fragment) -> {
                    byHash.computeIfAbsent(hash, h -> new ArrayList<>()).add(fragment);
                    hashers.put(fragment, hasher[0]);
                });
                hasher[0].visitNode(file);
                hasher[0].hashingFinished();
                break;
            }
        }
        final List<List<PsiElement>> groups = new ArrayList<>();
        for (List<PsiElement> fragments : byHash.values()) {
            final List<PsiElement> left = new ArrayList<>(fragments);
            while (left.size() > 1) {
                final PsiElement first = left.remove(0);
                final List<PsiElement> group = new ArrayList<>();
                group.add(first);
                for (PsiElement other : new ArrayList<>(left)) {
                    if (alike(hashers.get(first), first, other)) {
                        group.add(other);
                        left.remove(other);
                    }
                }
                if (group.size() > 1) groups.add(group);
            }
        }
        final List<List<PsiElement>> result = new ArrayList<>();
        for (List<PsiElement> group : groups) {
            if (!inside(group, groups)) result.add(group);
        }
        return result;
    }

    private static boolean alike(NodeSpecificHasher hasher, PsiElement node1, PsiElement node2) {
        if (!hasher.areNodesEqual(node1, node2) || !hasher.checkDeep(node1, node2)) return false;
        final List<PsiElement> children1 = hasher.getNodeChildren(node1);
        final List<PsiElement> children2 = hasher.getNodeChildren(node2);
        if (children1.size() != children2.size()) return false;
        for (int i = 0; i < children1.size(); i++) {
            if (!alike(hasher, children1.get(i), children2.get(i))) return false;
        }
        return true;
    }

    /** Whether each fragment of the group lies within a fragment of another group. */
    private static boolean inside(List<PsiElement> group, List<List<PsiElement>> groups) {
        for (PsiElement fragment : group) {
            boolean within = false;
            for (List<PsiElement> other : groups) {
                if (other == group) continue;
                for (PsiElement outer : other) {
                    if (outer != fragment && PsiTreeUtil.isAncestor(outer, fragment, true)) within = true;
                }
            }
            if (!within) return false;
        }
        return true;
    }
}
