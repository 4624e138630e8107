// Stand-in of the host platform: the type of .yml and .yaml files.
package org.jetbrains.yaml;

import com.intellij.openapi.fileTypes.LanguageFileType;

public class YAMLFileType extends LanguageFileType {
    public static final YAMLFileType YML = new YAMLFileType();

    private YAMLFileType() {
        super(YAMLLanguage.INSTANCE);
    }

    @Override
    public String getName() {
        return "YAML";
    }

    @Override
    public String getDefaultExtension() {
        return "yml";
    }
}
