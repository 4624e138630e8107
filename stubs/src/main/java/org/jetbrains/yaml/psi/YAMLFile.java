// Stand-in of the host platform: a YAML file: its documents.
package org.jetbrains.yaml.psi;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import org.jetbrains.yaml.YAMLFileType;
import org.jetbrains.yaml.YAMLLanguage;

import java.util.ArrayList;
import java.util.List;

public class YAMLFile extends PsiFileBase {
    public YAMLFile(FileViewProvider viewProvider) {
        super(viewProvider, YAMLLanguage.INSTANCE);
    }

    @Override
    public FileType getFileType() {
        return YAMLFileType.YML;
    }

    public List<YAMLDocument> getDocuments() {
        final List<YAMLDocument> result = new ArrayList<>();
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof YAMLDocument) result.add((YAMLDocument) child);
        }
        return result;
    }

    @Override
    public String toString() {
        return "YAML file";
    }
}
