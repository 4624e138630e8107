/*
 * Checks the shape of locale YAML files: there must be exactly one YAML document, it must hold
 * exactly one top-level key-value, and that key's text should appear in the file name. annotate
 * passes on only YAMLFile elements that I18nUtil treats as locale files. annotateFile then
 * switches first on the number of documents and then on the number of root elements. Errors go on
 * the deepest first leaf of each offending node, and a name mismatch becomes a warning on the root
 * key.
 */
package org.jetbrains.plugins.ruby.i18n.annotator;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.i18n.I18nUtil;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLPsiElement;

public class I18nYAMLAnnotator implements Annotator {
  public I18nYAMLAnnotator() {
  }

  public void annotate(@NotNull PsiElement psiElement, @NotNull AnnotationHolder holder) {
    if (psiElement instanceof YAMLFile && I18nUtil.isLocaleFile((YAMLFile)psiElement)) {
      annotateFile((YAMLFile)psiElement, holder);
    }
  }

  private void annotateFile(YAMLFile yamlFile, AnnotationHolder holder) {
    List<YAMLDocument>  documents = yamlFile.getDocuments();
    // With zero documents there is no document leaf to mark, so the error covers the whole file;
    // with two or more, each document gets its own single-root error.
    switch (documents.size()) {
      case 1:
        YAMLDocument document = documents.get(0);

        List<YAMLPsiElement> elements = document.getYAMLElements();
        switch (elements.size()) {
          case 1:
            YAMLPsiElement root = elements.iterator().next();
            if (!(root instanceof YAMLKeyValue)) {
              // A lone root that is not a key-value, such as a plain scalar or sequence, is marked
              // on the document's first leaf, and the name check is skipped.
              holder.createErrorAnnotation(PsiTreeUtil.getDeepestFirst(document),
                                           RBundle.message("annotator.rails.i18n.locale.file.wrong.format"));
              return;
            }

            YAMLKeyValue keyValue = (YAMLKeyValue)root;
            String keyText = keyValue.getKeyText();
            // This is a plain substring test: root key "en" passes for "en.yml" and also for
            // "config_en_old.yml", while key "de" in "en.yml" draws the warning.
            if (!yamlFile.getName().contains(keyText)) {
              holder.createWarningAnnotation(keyValue.getKey(), RBundle.message("annotator.rails.i18n.locale.file.name",
                                                                                keyText));
            }
            return;
          case 0:
            holder.createErrorAnnotation(PsiTreeUtil.getDeepestFirst(document),
                                         RBundle.message("annotator.rails.i18n.locale.file.wrong.format"));
            return;
          default:
            // Every extra root is marked separately, so two roots give two errors.
            for (YAMLPsiElement element : elements) {
              holder.createErrorAnnotation(PsiTreeUtil.getDeepestFirst(element),
                                           RBundle.message("annotator.rails.i18n.locale.file.should.have.single.root"));
            }
        }
        return;
      case 0:
        holder.createErrorAnnotation(yamlFile,
                                     RBundle.message("annotator.rails.i18n.locale.file.wrong.format"));
        return;
      default:
        for (YAMLDocument yamlDocument : documents) {
          holder.createErrorAnnotation(PsiTreeUtil.getDeepestFirst(yamlDocument),
                                       RBundle.message("annotator.rails.i18n.locale.file.should.have.single.root"));
        }
    }
  }
}
