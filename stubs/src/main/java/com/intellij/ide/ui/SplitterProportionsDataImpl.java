// Stand-in of the host platform: keeps the proportions of the splitters found in a component tree, in
// tree order; the dimension service is a map held for the program's run.
package com.intellij.ide.ui;

import com.intellij.openapi.ui.Splitter;
import com.intellij.openapi.ui.SplitterProportionsData;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Saving records each splitter's proportion in depth-first order, and restoring applies them by
 * position up to the shorter list, so an added or removed splitter shifts the proportions of the
 * later ones.
 */
public class SplitterProportionsDataImpl implements SplitterProportionsData {
    private static final Map<String, List<Float>> ourDimensionService = new ConcurrentHashMap<>();
    private List<Float> myProportions = new ArrayList<>();

    @Override
    public void saveSplitterProportions(Component root) {
        myProportions = new ArrayList<>();
        for (Splitter splitter : splitters(root, new ArrayList<>())) myProportions.add(splitter.getProportion());
    }

    @Override
    public void restoreSplitterProportions(Component root) {
        List<Splitter> splitters = splitters(root, new ArrayList<>());
        for (int i = 0; i < Math.min(splitters.size(), myProportions.size()); i++) splitters.get(i).setProportion(myProportions.get(i));
    }

    @Override
    public void externalizeToDimensionService(String key) {
        ourDimensionService.put(key, new ArrayList<>(myProportions));
    }

    @Override
    public void externalizeFromDimensionService(String key) {
        List<Float> proportions = ourDimensionService.get(key);
        if (proportions != null) myProportions = new ArrayList<>(proportions);
    }

    private static List<Splitter> splitters(Component component, List<Splitter> result) {
        if (component instanceof Splitter) result.add((Splitter) component);
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) splitters(child, result);
        }
        return result;
    }
}
