// Stand-in of the host platform: the Ruby plug-in's icon set, as the host generates it from the icon folder.
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public class RubyIcons {
    public static class Ruby {
        public static final Icon Ruby = IconLoader.getIcon("/org/jetbrains/plugins/ruby/ruby/ruby.png");
        public static final Icon Rubygems = IconLoader.getIcon("/org/jetbrains/plugins/ruby/ruby/rubygems.png");

        public static class Configuration {
            public static final Icon Ruby_script = IconLoader.getIcon("/org/jetbrains/plugins/ruby/ruby/configuration/ruby_script.png");
            public static final Icon Run_spork_server = IconLoader.getIcon("/org/jetbrains/plugins/ruby/ruby/configuration/run_spork_server.png");
            public static final Icon Run_rack_task = IconLoader.getIcon("/org/jetbrains/plugins/ruby/ruby/configuration/run_rack_task.png");
        }

        public static final Icon Ruby_file = IconLoader.getIcon("/org/jetbrains/plugins/ruby/ruby/ruby_file.png");

        public static class Nodes {
            public static final Icon Variable = IconLoader.getIcon("/org/jetbrains/plugins/ruby/ruby/nodes/variable.png");
            public static final Icon Module = IconLoader.getIcon("/org/jetbrains/plugins/ruby/ruby/nodes/module.png");
            public static final Icon Global_variable = IconLoader.getIcon("/org/jetbrains/plugins/ruby/ruby/nodes/global_variable.png");
        }

        public static final Icon Reader = IconLoader.getIcon("/org/jetbrains/plugins/ruby/ruby/reader.png");
        public static final Icon Writer = IconLoader.getIcon("/org/jetbrains/plugins/ruby/ruby/writer.png");
    }

    public static class Rake {
        public static final Icon Rake_runConfiguration = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rake/rake_runConfiguration.png");
        public static final Icon RakeTaskDefNode = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rake/rakeTaskDefNode.png");
        public static final Icon RakeTaskDescrNode = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rake/rakeTaskDescrNode.png");
        public static final Icon RakeNamespaceOpenedNode = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rake/rakeNamespaceOpenedNode.png");
        public static final Icon RakeNamespaceClosedNode = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rake/rakeNamespaceClosedNode.png");
    }

    public static class Rails {
        public static final Icon Rails = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rails/rails.png");
    }
}
