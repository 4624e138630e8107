/*
 * Adds a nested key to a Ruby hash locale entry. It follows the key path through nested hash
 * literals and stops at the first missing key. That key and the rest of the path are then inserted
 * as freshly parsed nested hashes. If the path already exists, or is blocked by a non-hash value,
 * it throws with the conflicting dotted key.
 */
package org.jetbrains.plugins.ruby.i18n.locales;

import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;

public class I18nRubyUtil {

    public static RAssoc createI18nRecord(RAssoc file, String[] keys, String value) {
        if (file == null) {
            throw new IncorrectOperationException(RBundle.message("annotator.rails.i18n.locale.missing.locale.entry"));
        }
        RPsiElement element = (RPsiElement)file.getValue();
        RAssocList list = element instanceof RAssocList ? (RAssocList)element : null;
        int i = 0;
        // The loop descends only while the found value is a hash and is not the last key. A
        // missing key inserts the rest of the path; any other case breaks to the conflict error.
        for (; list != null && i < keys.length; i++) {
            PsiElement psiElement = list.findValueByName(keys[i]);
            if (psiElement == null) {
                return addNestedAssoc(list, keys, i, value);
            }
            else if (psiElement instanceof RAssocList && i < keys.length - 1) {
                element = (RPsiElement)psiElement;
                list = (RAssocList)element;
            }
            else {
                break;
            }
        }
        StringBuilder builder = new StringBuilder();
        // The message names the path up to the conflicting key: for keys [a,b,c] with a scalar at
        // "a", i is 0 and the message gets "a". If every key exists, i is 2 and the message gets
        // "a.b.c".
        for (int j = 0, length = Math.min(i + 1, keys.length); j < length; j++) {
            String key = keys[j];
            if (builder.length() > 0) {
                builder.append('.');
            }
            builder.append(key);
        }
        throw new IncorrectOperationException(RBundle.message("new.name.conflicts.with", builder.toString()));
    }

    /**
     * For keys [a,b,c], i=1 and value "x", the code is {:b => {\n:c => "x"\n}\n}. Only the first
     * assoc of the parsed hash is added to the list.
     */
    private static RAssoc addNestedAssoc(RAssocList list, String[] keys, int i, String value) {
        StringBuilder code = new StringBuilder("{");
        for (int j = i; j < keys.length; j++) {
            code.append(":").append(keys[j]).append(" => ");
            if (j < keys.length - 1) {
                code.append("{\n");
            }
            else {
                code.append(value);
            }
        }
        for (int j = i; j < keys.length; j++) {
            code.append("\n}");
        }
        RAssocList assocList = (RAssocList)RubyElementFactory.createElementFromText(list, code.toString());
        return list.addAssoc((RAssoc) (assocList.getElements().get(0)));
    }
}
