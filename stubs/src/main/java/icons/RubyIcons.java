// Stand-in of the host platform: the Ruby plug-in's icon set, as the host generates it from the icon folder.
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * Each icon is loaded through IconLoader from its resource path when its nested holder class is
 * first initialised, so using one icon of a holder class loads every icon of that class.
 */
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

        public static class Nodes {
            public static final Icon Variable = IconLoader.getIcon("/org/jetbrains/plugins/ruby/ruby/nodes/variable.png");
            public static final Icon Module = IconLoader.getIcon("/org/jetbrains/plugins/ruby/ruby/nodes/module.png");
            public static final Icon Global_variable = IconLoader.getIcon("/org/jetbrains/plugins/ruby/ruby/nodes/global_variable.png");
            public static final Icon Controllernode = IconLoader.getIcon("/org/jetbrains/plugins/ruby/ruby/nodes/controllernode.png");
        }

        public static final Icon Reader = IconLoader.getIcon("/org/jetbrains/plugins/ruby/ruby/reader.png");
        public static final Icon Writer = IconLoader.getIcon("/org/jetbrains/plugins/ruby/ruby/writer.png");
        public static final Icon Hash_key = IconLoader.getIcon("/org/jetbrains/plugins/ruby/ruby/hash_key.png");
        public static final Icon Partial = IconLoader.getIcon("/org/jetbrains/plugins/ruby/ruby/partial.png");
        public static final Icon Checkmark = IconLoader.getIcon("/org/jetbrains/plugins/ruby/ruby/checkmark.png");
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
        public static final Icon Helpers_folder_closed = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rails/helpers_folder_closed.png");
        public static final Icon Jrails_module_closed = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rails/jrails_module_closed.png");
        public static final Icon MigrationsClosed = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rails/migrationsclosed.png");
        public static final Icon Rails_module_closed = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rails/rails_module_closed.png");
        public static final Icon Schema = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rails/schema.png");

        public static class ProjectView {
            public static final Icon Action_method = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rails/projectView/action_method.png");
            public static final Icon AssocColumn = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rails/projectView/assoccolumn.png");
            public static final Icon Db_field = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rails/projectView/db_field.png");
            public static final Icon Incomplete_closed = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rails/projectView/incomplete_closed.png");
            public static final Icon Incomplete_minor_closed = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rails/projectView/incomplete_minor_closed.png");
            public static final Icon Layouts_folder_closed = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rails/projectView/layouts_folder_closed.png");
            public static final Icon Log_folder_closed = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rails/projectView/log_folder_closed.png");
            public static final Icon Minor_folder_closed = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rails/projectView/minor_folder_closed.png");
            public static final Icon Model_class = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rails/projectView/model_class.png");
            public static final Icon Models_folder_closed = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rails/projectView/models_folder_closed.png");
            public static final Icon Partials_folder_closed = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rails/projectView/partials_folder_closed.png");
            public static final Icon Public_folder_closed = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rails/projectView/public_folder_closed.png");
            public static final Icon Controllers_folder_closed = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rails/projectView/controllers_folder_closed.png");
            public static final Icon Application_folder_closed = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rails/projectView/application_folder_closed.png");
        }

        public static class Actions {
            public static class Navigation {
                public static class Gutter {
                    public static final Icon ViewToAction = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rails/actions/navigation/gutter/viewToAction.png");
                }
            }
        }
    }

    public static class Rspec {
        public static final Icon Rspec_example = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rspec/rspec_example.png");
        public static final Icon Rspec_example_disabled = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rspec/rspec_example_disabled.png");
        public static final Icon Rspec_example_group_closed = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rspec/rspec_example_group_closed.png");
        public static final Icon Structure_list_view = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rspec/structure_list_view.png");
    }
}
