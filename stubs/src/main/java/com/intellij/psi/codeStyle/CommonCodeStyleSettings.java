// Stand-in of the host platform: the code style settings a language shares with others (indents, line breaks,
// alignment).
package com.intellij.psi.codeStyle;

public class CommonCodeStyleSettings {
    public boolean KEEP_LINE_BREAKS = true;
    public int KEEP_BLANK_LINES_IN_CODE = 2;
    public boolean ALIGN_MULTILINE_PARAMETERS = false;
    public boolean ALIGN_GROUP_FIELD_DECLARATIONS = false;
    public boolean INDENT_WHEN_CASES = false;

    private final IndentOptions myIndentOptions = new IndentOptions();

    public IndentOptions getIndentOptions() {
        return myIndentOptions;
    }

    /** Indent sizes in columns; by default two a level, as Ruby code is laid out. */
    public static class IndentOptions {
        public int INDENT_SIZE = 2;
        public int CONTINUATION_INDENT_SIZE = 8;
        public boolean USE_RELATIVE_INDENTS = false;
    }
}
