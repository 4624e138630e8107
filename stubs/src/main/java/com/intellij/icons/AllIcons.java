// Stand-in of the host platform: the platform's shared icons, loaded by path through IconLoader.
package com.intellij.icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public class AllIcons {
    public static class Nodes {
        public static final Icon Class = IconLoader.getIcon("/nodes/class.png");
        public static final Icon Method = IconLoader.getIcon("/nodes/method.png");
        public static final Icon StaticMark = IconLoader.getIcon("/nodes/staticMark.png");
        public static final Icon C_private = IconLoader.getIcon("/nodes/c_private.png");
        public static final Icon C_public = IconLoader.getIcon("/nodes/c_public.png");
        public static final Icon C_protected = IconLoader.getIcon("/nodes/c_protected.png");
        public static final Icon Module = IconLoader.getIcon("/nodes/module.png");
        public static final Icon Aspect = IconLoader.getIcon("/nodes/aspect.png");
        public static final Icon Parameter = IconLoader.getIcon("/nodes/parameter.png");
        public static final Icon Variable = IconLoader.getIcon("/nodes/variable.png");
}

    public static class Actions {
        public static final Icon Compile = IconLoader.getIcon("/actions/compile.png");
        public static final Icon Refresh = IconLoader.getIcon("/actions/refresh.png");
        public static final Icon Rerun = IconLoader.getIcon("/actions/rerun.png");
        public static final Icon ShowViewer = IconLoader.getIcon("/actions/showViewer.png");
}

    public static class Gutter {
        public static final Icon OverridingMethod = IconLoader.getIcon("/gutter/overridingMethod.png");
        public static final Icon OverridenMethod = IconLoader.getIcon("/gutter/overridenMethod.png");
    }

    public static class Debugger {
        public static final Icon StackFrame = IconLoader.getIcon("/debugger/stackFrame.png");
        public static final Icon Db_primitive = IconLoader.getIcon("/debugger/db_primitive.png");
        public static final Icon Db_array = IconLoader.getIcon("/debugger/db_array.png");
        public static final Icon Value = IconLoader.getIcon("/debugger/value.png");
    }

    public static class Icons {
        public static class Ide {
            public static final Icon SpeedSearchPrompt = IconLoader.getIcon("/icons/ide/speedSearchPrompt.png");
        }
    }

    public static class General {
        public static final Icon BalloonError = IconLoader.getIcon("/general/balloonError.png");
    }
}
