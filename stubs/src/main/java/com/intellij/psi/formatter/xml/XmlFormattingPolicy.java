// Stand-in of the host platform: the code style the blocks of XML-like files follow.
package com.intellij.psi.formatter.xml;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.FormattingDocumentModelImpl;

public abstract class XmlFormattingPolicy {
    private final CodeStyleSettings mySettings;
    private final FormattingDocumentModelImpl myDocumentModel;

    protected XmlFormattingPolicy(CodeStyleSettings settings, FormattingDocumentModelImpl documentModel) {
        mySettings = settings;
        myDocumentModel = documentModel;
    }

    public CodeStyleSettings getSettings() {
        return mySettings;
    }
}
