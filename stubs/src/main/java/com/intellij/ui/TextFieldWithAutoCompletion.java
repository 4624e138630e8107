// Stand-in of the host platform: a one-line text field whose completion offers the given variants.
package com.intellij.ui;

import com.intellij.openapi.project.Project;

import javax.swing.JTextField;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TextFieldWithAutoCompletion<T> extends JTextField {
    private final List<T> myVariants;

    public TextFieldWithAutoCompletion(Project project, Collection<T> variants, boolean showCompletionHint, String text) {
        super(text);
        myVariants = new ArrayList<>(variants);
    }

    /** The variants whose text starts with the word being typed at the end of the field. */
    public List<T> getVariants() {
        String text = getText();
        int start = text.length();
        while (start > 0 && !Character.isWhitespace(text.charAt(start - 1)) && text.charAt(start - 1) != ':') start--;
        String prefix = text.substring(start);
        List<T> result = new ArrayList<>();
        for (T variant : myVariants) {
            if (String.valueOf(variant).startsWith(prefix)) result.add(variant);
        }
        return result;
    }

    public static <T> TextFieldWithAutoCompletion<T> create(Project project, Collection<T> variants, javax.swing.Icon icon,
                                                            boolean showCompletionHint, String text) {
        return new TextFieldWithAutoCompletion<>(project, variants, showCompletionHint, text);
    }

    private TextFieldWithAutoCompletionListProvider<?> myProvider;

    /** A field whose completion offers the provider's items (which may change later). */
    public TextFieldWithAutoCompletion(Project project, TextFieldWithAutoCompletionListProvider<?> provider, boolean showCompletionHint,
                                       String text) {
        this(project, java.util.Collections.<T>emptyList(), showCompletionHint, text);
        myProvider = provider;
    }

    /** The lookup strings of the provider's items that start with the word being typed at the end of the field. */
    public List<String> getProviderVariants() {
        List<String> result = new ArrayList<>();
        if (myProvider == null) return result;
        String text = getText();
        int start = text.length();
        while (start > 0 && !Character.isWhitespace(text.charAt(start - 1))) start--;
        for (String lookup : myProvider.getLookupStrings()) {
            if (lookup.startsWith(text.substring(start))) result.add(lookup);
        }
        return result;
    }
}
