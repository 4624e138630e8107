// Stand-in of the host platform: a mark in the editor's gutter (or a separator line) at an element.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;
import com.intellij.util.Function;

import javax.swing.Icon;

public class LineMarkerInfo<T extends PsiElement> {
    private final T myElement;
    public final int startOffset;
    private final Icon myIcon;
    public final int updatePass;
    private final Function<? super T, String> myTooltipProvider;
    private final GutterIconNavigationHandler<T> myNavigationHandler;

    public LineMarkerInfo(T element, int startOffset, Icon icon, int updatePass, Function<? super T, String> tooltipProvider,
                          GutterIconNavigationHandler<T> navigationHandler) {
        myElement = element;
        this.startOffset = startOffset;
        myIcon = icon;
        this.updatePass = updatePass;
        myTooltipProvider = tooltipProvider;
        myNavigationHandler = navigationHandler;
    }

    public T getElement() {
        return myElement;
    }

    public Icon getIcon() {
        return myIcon;
    }

    public String getLineMarkerTooltip() {
        // The element is not checked for validity here, while the platform gives no tooltip for an
        // invalid element.
        return myTooltipProvider == null || myElement == null ? null : myTooltipProvider.fun(myElement);
    }

    public GutterIconNavigationHandler<T> getNavigationHandler() {
        return myNavigationHandler;
    }

    /** The colour and place of the separator line the marker draws; none without a colour. */
    public java.awt.Color separatorColor;
    public com.intellij.openapi.editor.markup.SeparatorPlacement separatorPlacement;
    private com.intellij.openapi.editor.markup.GutterIconRenderer.Alignment myIconAlignment;

    public LineMarkerInfo(T element, com.intellij.openapi.util.TextRange range, Icon icon, int updatePass,
                          Function<? super T, String> tooltipProvider, GutterIconNavigationHandler<T> navigationHandler,
                          com.intellij.openapi.editor.markup.GutterIconRenderer.Alignment alignment) {
        // Only the start of the range is kept; the platform's marker keeps the end offset too.
        this(element, range.getStartOffset(), icon, updatePass, tooltipProvider, navigationHandler);
        myIconAlignment = alignment;
    }

    public com.intellij.openapi.editor.markup.GutterIconRenderer.Alignment getIconAlignment() {
        return myIconAlignment;
    }
}
