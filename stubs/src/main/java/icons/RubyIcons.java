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
            public static final Icon Ruby_test_unit = IconLoader.getIcon("/org/jetbrains/plugins/ruby/ruby/configuration/ruby_test_unit.png");
        }

        public static final Icon Ruby_file = IconLoader.getIcon("/org/jetbrains/plugins/ruby/ruby/ruby_file.png");
    }

    public static class Rake {
        public static final Icon Rake_runConfiguration = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rake/rake_runConfiguration.png");
    }

    public static class Rails {
        public static final Icon Rails = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rails/rails.png");
    }

    public static class Rspec {
        public static final Icon Rspec_example = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rspec/rspec_example.png");
        public static final Icon Rspec_example_disabled = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rspec/rspec_example_disabled.png");
        public static final Icon Rspec_example_group_closed = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rspec/rspec_example_group_closed.png");
        public static final Icon Structure_list_view = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rspec/structure_list_view.png");
    }
}
